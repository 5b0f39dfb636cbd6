/*
 * Connects ProviderOrderRequestDialog's fields to its order list, total text, the accept and
 * decline buttons, and their border layouts. Only the two buttons get click handlers, which call
 * onAcceptButtonClick and onDeclineButtonClick.
 */
package com.daltalio.daltalio.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class ProviderOrderRequestDialog$$ViewBinder<T extends ProviderOrderRequestDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view is required, and findRequiredView fails with the quoted description if an id is
   * missing from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_provider_order_request_list, "field 'listview_order'");
    target.listview_order = finder.castView(view, R.id.dialog_provider_order_request_list, "field 'listview_order'");
    view = finder.findRequiredView(source, R.id.dialog_provider_order_request_total_price, "field 'txt_total_price'");
    target.txt_total_price = finder.castView(view, R.id.dialog_provider_order_request_total_price, "field 'txt_total_price'");
    view = finder.findRequiredView(source, R.id.dialog_provider_order_request_button_accept, "field 'button_accept' and method 'onAcceptButtonClick'");
    target.button_accept = finder.castView(view, R.id.dialog_provider_order_request_button_accept, "field 'button_accept'");
    // The debounced listener drops a rapid second tap. This helps keep a request from being sent
    // twice before the buttons are disabled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAcceptButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_provider_order_request_button_decline, "field 'button_decline' and method 'onDeclineButtonClick'");
    target.button_decline = finder.castView(view, R.id.dialog_provider_order_request_button_decline, "field 'button_decline'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDeclineButtonClick();
      }
    });
    // The border layouts get no listener. They are bound only so the dialog can recolor and fade
    // them when it enables or disables the buttons.
    view = finder.findRequiredView(source, R.id.dialog_provider_order_request_button_accept_border, "field 'button_accept_border'");
    target.button_accept_border = finder.castView(view, R.id.dialog_provider_order_request_button_accept_border, "field 'button_accept_border'");
    view = finder.findRequiredView(source, R.id.dialog_provider_order_request_button_decline_border, "field 'button_decline_border'");
    target.button_decline_border = finder.castView(view, R.id.dialog_provider_order_request_button_decline_border, "field 'button_decline_border'");
  }

  /**
   * Clears the fields only. The listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.listview_order = null;
    target.txt_total_price = null;
    target.button_accept = null;
    target.button_decline = null;
    target.button_accept_border = null;
    target.button_decline_border = null;
  }
}
