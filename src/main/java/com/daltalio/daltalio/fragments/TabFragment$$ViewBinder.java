/*
 * Attaches the tab layout's frame to the fragmentHost field of a TabFragment and clears it again
 * on unbind.
 */
package com.daltalio.daltalio.fragments;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class TabFragment$$ViewBinder<T extends com.daltalio.daltalio.fragments.TabFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description text names the field in the error ButterKnife raises when the layout has no
    // view with this id.
    view = finder.findRequiredView(source, R.id.fragment_host, "field 'fragmentHost'");
    target.fragmentHost = finder.castView(view, R.id.fragment_host, "field 'fragmentHost'");
  }

  @Override
  public void unbind(T target) {
    target.fragmentHost = null;
  }
}
