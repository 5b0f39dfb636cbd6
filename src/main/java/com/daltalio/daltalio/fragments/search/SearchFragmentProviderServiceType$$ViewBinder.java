/*
 * Generated ButterKnife binder that finds the ParallaxListView of
 * SearchFragmentProviderServiceType by id, fails with the field description if the view is missing
 * or of another type, and clears the field on unbind.
 */
package com.daltalio.daltalio.fragments.search;

import android.view.View;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;
import com.yayandroid.parallaxlistview.ParallaxListView;

public class SearchFragmentProviderServiceType$$ViewBinder<T extends SearchFragmentProviderServiceType> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.parallaxListView, "field 'parallaxListView'");
    target.parallaxListView = finder.<ParallaxListView>castView(view, R.id.parallaxListView, "field 'parallaxListView'");
  }

  @Override public void unbind(T target) {
    target.parallaxListView = null;
  }
}
