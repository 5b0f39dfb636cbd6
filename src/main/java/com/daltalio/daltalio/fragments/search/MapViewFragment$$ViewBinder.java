/*
 * Copies the MapView declared with @Bind in MapViewFragment from the inflated layout into the
 * fragment, and clears it on unbind.
 */
package com.daltalio.daltalio.fragments.search;

import android.view.View;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class MapViewFragment$$ViewBinder<T extends com.daltalio.daltalio.fragments.search.MapViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_map_view, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.activity_map_view, "field 'mapView'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the field drops the fragment's reference to the destroyed layout's view.
    target.mapView = null;
  }
}
