/*
 * Fills the four annotated view fields of a ProvidersFragment from a view tree, and clears them
 * again. bind looks up each id, fails with an error naming the field when a view is missing, and
 * casts the view to the field's type; unbind sets all four back to null.
 * ProvidersFragment.onCreateView reaches this binder through ButterKnife.bind.
 */
package com.daltalio.daltalio.fragments.providers;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class ProvidersFragment$$ViewBinder<T extends ProvidersFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error message if the id is absent or the cast fails.
    view = finder.findRequiredView(source, R.id.providers_search_et, "field 'searchEt'");
    target.searchEt = finder.castView(view, R.id.providers_search_et, "field 'searchEt'");
    view = finder.findRequiredView(source, R.id.providers_list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.providers_list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.providers_placeholder, "field 'placeholder'");
    target.placeholder = finder.castView(view, R.id.providers_placeholder, "field 'placeholder'");
    view = finder.findRequiredView(source, R.id.providers_progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.providers_progressbar, "field 'progressBar'");
  }

  @Override
  public void unbind(T target) {
    target.searchEt = null;
    target.listView = null;
    target.placeholder = null;
    target.progressBar = null;
  }
}
