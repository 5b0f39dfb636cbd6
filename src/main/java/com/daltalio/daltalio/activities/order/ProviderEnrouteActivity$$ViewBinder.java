/*
 * Binds the enroute screen's views: findRequiredView looks up the options menu layout and the
 * cancel button by id, and bind stores them in the activity's fields. unbind clears both fields.
 */
package com.daltalio.daltalio.activities.order;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class ProviderEnrouteActivity$$ViewBinder<T extends ProviderEnrouteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_provider_enroute_options_menu, "field 'optionsList'");
    target.optionsList = finder.castView(view, R.id.activity_provider_enroute_options_menu, "field 'optionsList'");
    view = finder.findRequiredView(source, R.id.cancel_button, "field 'cancelButton'");
    target.cancelButton = view;
  }

  @Override public void unbind(T target) {
    target.optionsList = null;
    target.cancelButton = null;
  }
}
