/*
 * Looks up each of the seven views that the activity's bound fields need in the given source, by
 * resource id, and assigns them to the target. Typed fields get a cast view, and the two plain
 * View fields get the found view as it is. unbind sets every field back to null, so the activity
 * no longer holds the views.
 */
package com.daltalio.daltalio.activities.order;

import android.view.View;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class ProviderRequestedV2Activity$$ViewBinder<T extends com.daltalio.daltalio.activities.order.ProviderRequestedV2Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description naming the field is passed along so the finder can report which field failed
    // when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.activity_provider_requested_image, "field 'image'");
    target.image = finder.castView(view, R.id.activity_provider_requested_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.activity_provider_requested_title, "field 'title'");
    target.title = finder.castView(view, R.id.activity_provider_requested_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.activity_provider_requested_description, "field 'description'");
    target.description = finder.castView(view, R.id.activity_provider_requested_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.activity_provider_requested_options_list, "field 'optionsList'");
    target.optionsList = finder.castView(view, R.id.activity_provider_requested_options_list, "field 'optionsList'");
    view = finder.findRequiredView(source, R.id.activity_provider_requested_actionbar, "field 'actionbar'");
    // actionbar is declared as a plain View, so it needs no cast.
    target.actionbar = view;
    view = finder.findRequiredView(source, R.id.activity_provider_requested_actionbar_title, "field 'actionbarTitle'");
    target.actionbarTitle = finder.castView(view, R.id.activity_provider_requested_actionbar_title, "field 'actionbarTitle'");
    view = finder.findRequiredView(source, R.id.activity_provider_requested_actionbar_close_btn, "field 'actionbarCloseBtn'");
    target.actionbarCloseBtn = view;
  }

  @Override public void unbind(T target) {
    // The fields stay null until bind runs again, so nothing may touch them in between.
    target.image = null;
    target.title = null;
    target.description = null;
    target.optionsList = null;
    target.actionbar = null;
    target.actionbarTitle = null;
    target.actionbarCloseBtn = null;
  }
}
