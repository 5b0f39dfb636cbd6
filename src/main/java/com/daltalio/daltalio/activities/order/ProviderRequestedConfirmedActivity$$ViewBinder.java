/*
 * Binds the requested/confirmed screen: two info texts, the provider picture and two buttons are
 * looked up by id and stored in the activity's fields. The cancel and contact buttons get click
 * listeners that call the activity's handler methods, and unbind clears the fields.
 */
package com.daltalio.daltalio.activities.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class ProviderRequestedConfirmedActivity$$ViewBinder<T extends ProviderRequestedConfirmedActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_provider_requested_info_text_1, "field 'info_txt1'");
    target.info_txt1 = finder.castView(view, R.id.activity_provider_requested_info_text_1, "field 'info_txt1'");
    view = finder.findRequiredView(source, R.id.activity_provider_requested_info_text_2, "field 'info_txt2'");
    target.info_txt2 = finder.castView(view, R.id.activity_provider_requested_info_text_2, "field 'info_txt2'");
    view = finder.findRequiredView(source, R.id.activity_provider_requested_profile_pic, "field 'provider_profile_pic'");
    target.provider_profile_pic = finder.castView(view, R.id.activity_provider_requested_profile_pic, "field 'provider_profile_pic'");
    view = finder.findRequiredView(source, R.id.activity_provider_requested_button_cancel, "field 'button_cancel' and method 'onCancelButtonClick'");
    target.button_cancel = finder.castView(view, R.id.activity_provider_requested_button_cancel, "field 'button_cancel'");
    // DebouncingOnClickListener passes a click to doClick only when no other debounced click is
    // being handled. A double tap therefore opens one cancel dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_provider_requested_button_contact, "field 'button_contact' and method 'onContactButtonClick'");
    target.button_contact = finder.castView(view, R.id.activity_provider_requested_button_contact, "field 'button_contact'");
    // Same debounced handling for the contact button, so repeated taps open one chat screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onContactButtonClick();
      }
    });
  }

  /**
   * Only the fields are cleared. The click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.info_txt1 = null;
    target.info_txt2 = null;
    target.provider_profile_pic = null;
    target.button_cancel = null;
    target.button_contact = null;
  }
}
