/*
 * Binds the seven view fields of ProviderRequestedV2Fragment to views in the inflated layout by
 * resource id, and clears them again on unbind. ButterKnife.bind in the fragment reaches bind,
 * which looks up each id through the finder and assigns the view, casting it where the field is
 * narrower than View.
 */
package com.daltalio.daltalio.fragments.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class ProviderRequestedV2Fragment$$ViewBinder<T extends com.daltalio.daltalio.fragments.order.ProviderRequestedV2Fragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so the layout must contain all seven ids; a missing one makes
   * findRequiredView fail, and the quoted field description appears in its message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_provider_requested_actionbar, "field 'actionbar'");
    // actionbar and actionbarCloseBtn are declared as plain View, so they are assigned directly
    // without castView; the other five fields are cast to their declared widget types.
    target.actionbar = view;
    view = finder.findRequiredView(source, R.id.activity_provider_requested_actionbar_title, "field 'actionbarTitle'");
    target.actionbarTitle = finder.castView(view, R.id.activity_provider_requested_actionbar_title, "field 'actionbarTitle'");
    view = finder.findRequiredView(source, R.id.activity_provider_requested_actionbar_close_btn, "field 'actionbarCloseBtn'");
    target.actionbarCloseBtn = view;
    view = finder.findRequiredView(source, R.id.activity_provider_requested_image, "field 'image'");
    target.image = finder.castView(view, R.id.activity_provider_requested_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.activity_provider_requested_title, "field 'title'");
    target.title = finder.castView(view, R.id.activity_provider_requested_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.activity_provider_requested_description, "field 'description'");
    target.description = finder.castView(view, R.id.activity_provider_requested_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.activity_provider_requested_options_list, "field 'optionsList'");
    target.optionsList = finder.castView(view, R.id.activity_provider_requested_options_list, "field 'optionsList'");
  }

  /**
   * Nulls every field that bind set, so the fragment no longer holds references to the views once
   * unbinding has run.
   */
  @Override public void unbind(T target) {
    target.actionbar = null;
    target.actionbarTitle = null;
    target.actionbarCloseBtn = null;
    target.image = null;
    target.title = null;
    target.description = null;
    target.optionsList = null;
  }
}
