/*
 * Connects the additional-orders activity's view fields to views in its layout and sends taps on
 * the decline and accept buttons to its handlers. bind looks up each view by id in the source,
 * casts it to the field's type where that type is narrower than View, and stores it on the target.
 * The two buttons also get click listeners. unbind clears every field that bind set, so the target
 * keeps no view references once unbound. bind can only succeed after the layout holding all these
 * ids has been inflated.
 */
package com.daltalio.daltalio.activities.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class ProviderArrivedV2AdditionalOrdersActivity$$ViewBinder<T extends ProviderArrivedV2AdditionalOrdersActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so a layout
    // missing any of these ids stops the whole binding.
    view = finder.findRequiredView(source, R.id.activity_arrived_additional_orders_actionbar_title, "field 'actionbarTitle'");
    target.actionbarTitle = finder.castView(view, R.id.activity_arrived_additional_orders_actionbar_title, "field 'actionbarTitle'");
    view = finder.findRequiredView(source, R.id.activity_arrived_additional_orders_actionbar_close_btn, "field 'actionbarCloseBtn'");
    // No cast is needed because the field is declared as a plain View.
    target.actionbarCloseBtn = view;
    view = finder.findRequiredView(source, R.id.activity_arrived_additional_orders_image, "field 'image'");
    target.image = finder.castView(view, R.id.activity_arrived_additional_orders_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.activity_arrived_additional_orders_description, "field 'serviceDescription'");
    target.serviceDescription = finder.castView(view, R.id.activity_arrived_additional_orders_description, "field 'serviceDescription'");
    view = finder.findRequiredView(source, R.id.activity_arrived_additional_orders_services_total_price, "field 'servicesTotalPrice'");
    target.servicesTotalPrice = finder.castView(view, R.id.activity_arrived_additional_orders_services_total_price, "field 'servicesTotalPrice'");
    view = finder.findRequiredView(source, R.id.activity_arrived_additional_orders_services_list, "field 'servicesList'");
    target.servicesList = finder.castView(view, R.id.activity_arrived_additional_orders_services_list, "field 'servicesList'");
    view = finder.findRequiredView(source, R.id.activity_arrived_additional_orders_services_decline_button, "field 'declineBtn' and method 'onDeclineButtonClick'");
    target.declineBtn = view;
    // The debouncing listener drops rapid repeat taps, so one burst of taps sends one decline
    // request rather than several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeclineButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_arrived_additional_orders_accept_btn, "field 'acceptBtn' and method 'onAcceptButtonClick'");
    target.acceptBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptButtonClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clears the same eight fields that bind set.
    target.actionbarTitle = null;
    target.actionbarCloseBtn = null;
    target.image = null;
    target.serviceDescription = null;
    target.servicesTotalPrice = null;
    target.servicesList = null;
    target.declineBtn = null;
    target.acceptBtn = null;
  }
}
