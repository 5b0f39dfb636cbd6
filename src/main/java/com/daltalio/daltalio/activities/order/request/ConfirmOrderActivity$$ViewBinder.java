/*
 * Connects the confirm-order screen's views to the activity's fields and click handlers, and later
 * detaches the fields again. bind finds each view by resource ID in the given source and stores it
 * in the matching field of the target, casting to TextView or ImageView where the field needs it.
 * It also attaches click listeners that forward to the target's four handler methods. unbind
 * clears the same sixteen fields that bind filled but does not remove the listeners from the
 * views.
 */
package com.daltalio.daltalio.activities.order.request;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class ConfirmOrderActivity$$ViewBinder<T extends ConfirmOrderActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here throws if its ID is absent from the source, so the layout must contain all
   * sixteen views. The quoted text names the field, and the method where there is one, for that
   * error message.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The back icon is stored as a plain View and also gets a click listener, so one lookup serves
    // both the field and the onActionbarBackButtonClick handler.
    view = finder.findRequiredView(source, R.id.actionbar_left_icon, "field 'actionbarBackBtn' and method 'onActionbarBackButtonClick'");
    target.actionbarBackBtn = view;
    // The debouncing listener ignores further taps on any debounced button until the current tap's
    // handling has returned to the main loop, so a quick double tap runs the handler once; the
    // other three buttons behave the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionbarBackButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.actionbar_title, "field 'actionbarTitle'");
    // castView converts the found view to the field's declared type, TextView here. If the layout
    // holds a different widget type, it fails and the message names the quoted field.
    target.actionbarTitle = finder.castView(view, R.id.actionbar_title, "field 'actionbarTitle'");
    view = finder.findRequiredView(source, R.id.actionbar_right_icon, "field 'actionbarRightIcon'");
    target.actionbarRightIcon = finder.castView(view, R.id.actionbar_right_icon, "field 'actionbarRightIcon'");
    view = finder.findRequiredView(source, R.id.activity_confirm_order_continue_btn, "field 'confirmBtn' and method 'onConfirmOrderClick'");
    // Fields declared as plain View take the found view directly, with no cast step.
    target.confirmBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmOrderClick();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_confirm_order_order_summary, "field 'orderSummary'");
    target.orderSummary = view;
    view = finder.findRequiredView(source, R.id.activity_confirm_order_booked_services, "field 'bookedServices'");
    target.bookedServices = view;
    // This button's listener opens the promo code dialog through onEnterPromoCodeBtnClick on the
    // target.
    view = finder.findRequiredView(source, R.id.activity_confirm_order_booked_services_enter_promo_code_button, "field 'bookedServicesEnterPromoCodeButton' and method 'onEnterPromoCodeBtnClick'");
    target.bookedServicesEnterPromoCodeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnterPromoCodeBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_confirm_order_payment_details, "field 'paymentDetails'");
    target.paymentDetails = view;
    view = finder.findRequiredView(source, R.id.activity_confirm_order_payment_details_line1, "field 'paymentDetailsLine1'");
    target.paymentDetailsLine1 = finder.castView(view, R.id.activity_confirm_order_payment_details_line1, "field 'paymentDetailsLine1'");
    view = finder.findRequiredView(source, R.id.activity_confirm_order_payment_details_line1_option, "field 'paymentDetailsLine1Option'");
    target.paymentDetailsLine1Option = finder.castView(view, R.id.activity_confirm_order_payment_details_line1_option, "field 'paymentDetailsLine1Option'");
    view = finder.findRequiredView(source, R.id.activity_confirm_order_payment_details_update_payment_details_button, "field 'paymentDetailsUpdateButton' and method 'onUpdatePaymentDetailsButtonClick'");
    target.paymentDetailsUpdateButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdatePaymentDetailsButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_confirm_order_booked_services_promo_code_summary, "field 'promoCodeSummary'");
    target.promoCodeSummary = view;
    view = finder.findRequiredView(source, R.id.activity_confirm_order_promo_code_name, "field 'promoCodeName'");
    target.promoCodeName = finder.castView(view, R.id.activity_confirm_order_promo_code_name, "field 'promoCodeName'");
    view = finder.findRequiredView(source, R.id.activity_confirm_order_promo_code_description, "field 'promoCodeDescription'");
    target.promoCodeDescription = finder.castView(view, R.id.activity_confirm_order_promo_code_description, "field 'promoCodeDescription'");
    view = finder.findRequiredView(source, R.id.activity_confirm_order_promo_code_total_txt, "field 'promoCodeTotalTxt'");
    target.promoCodeTotalTxt = finder.castView(view, R.id.activity_confirm_order_promo_code_total_txt, "field 'promoCodeTotalTxt'");
    view = finder.findRequiredView(source, R.id.activity_confirm_order_promo_code_total_price, "field 'promoCodeTotalPrice'");
    target.promoCodeTotalPrice = finder.castView(view, R.id.activity_confirm_order_promo_code_total_price, "field 'promoCodeTotalPrice'");
  }

  /**
   * Sets every bound field to null so the activity no longer references its views. The views keep
   * their click listeners, which still reach the target through the reference captured in bind.
   */
  @Override
  public void unbind(T target) {
    target.actionbarBackBtn = null;
    target.actionbarTitle = null;
    target.actionbarRightIcon = null;
    target.confirmBtn = null;
    target.orderSummary = null;
    target.bookedServices = null;
    target.bookedServicesEnterPromoCodeButton = null;
    target.paymentDetails = null;
    target.paymentDetailsLine1 = null;
    target.paymentDetailsLine1Option = null;
    target.paymentDetailsUpdateButton = null;
    target.promoCodeSummary = null;
    target.promoCodeName = null;
    target.promoCodeDescription = null;
    target.promoCodeTotalTxt = null;
    target.promoCodeTotalPrice = null;
  }
}
