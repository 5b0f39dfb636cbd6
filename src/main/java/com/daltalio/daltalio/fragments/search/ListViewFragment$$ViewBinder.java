/*
 * Copies the four views that ListViewFragment declares with @Bind from an inflated layout into the
 * fragment's fields, and clears them again on unbind. Each view is looked up by its resource id
 * and then cast to the field's type, and the quoted field name is passed along so that a failure
 * can name the field.
 */
package com.daltalio.daltalio.fragments.search;

import android.view.View;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class ListViewFragment$$ViewBinder<T extends com.daltalio.daltalio.fragments.search.ListViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, so every one of these views
    // must exist in fragment_list_view. The castView call on the next line converts it to the
    // field's declared type.
    view = finder.findRequiredView(source, R.id.fragment_list_view_swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.fragment_list_view_swipe_refresh_layout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.fragment_list_view_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.fragment_list_view_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.fragment_list_view_placeholder, "field 'placeholder'");
    target.placeholder = finder.castView(view, R.id.fragment_list_view_placeholder, "field 'placeholder'");
    view = finder.findRequiredView(source, R.id.fragment_list_view_progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.fragment_list_view_progressbar, "field 'progressBar'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the fragment's references to views that belong to a layout that is
    // being torn down.
    target.swipeRefreshLayout = null;
    target.listView = null;
    target.placeholder = null;
    target.progressBar = null;
  }
}
