/*
 * Binds the en-route fragment's cancel button and options container from its inflated view. unbind
 * clears both fields.
 */
package com.daltalio.daltalio.fragments.order;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class ProviderEnrouteFragment$$ViewBinder<T extends ProviderEnrouteFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cancel_button, "field 'cancelButton'");
    target.cancelButton = view;
    view = finder.findRequiredView(source, R.id.activity_provider_enroute_options_menu, "field 'optionsList'");
    // castView casts to the field's LinearLayout type, so a view of another type fails here rather
    // than later.
    target.optionsList = finder.castView(view, R.id.activity_provider_enroute_options_menu, "field 'optionsList'");
  }

  @Override public void unbind(T target) {
    target.cancelButton = null;
    target.optionsList = null;
  }
}
