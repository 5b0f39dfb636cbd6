/*
 * Looks up ProviderArrivedActivity's four views by id in source, casts them to the types of the
 * matching fields, and attaches listeners that call onContactButtonClick and onEndServiceButton.
 * unbind nulls the same four fields so the activity no longer holds the views.
 */
package com.daltalio.daltalio.activities.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class ProviderArrivedActivity$$ViewBinder<T extends ProviderArrivedActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_provider_arrived_profile_pic, "field 'provider_profile_pic'");
    target.provider_profile_pic = finder.castView(view, R.id.activity_provider_arrived_profile_pic, "field 'provider_profile_pic'");
    view = finder.findRequiredView(source, R.id.activity_provider_arrived_info_text_1, "field 'info_text1'");
    target.info_text1 = finder.castView(view, R.id.activity_provider_arrived_info_text_1, "field 'info_text1'");
    view = finder.findRequiredView(source, R.id.activity_provider_arrived_button_contact, "field 'button_contact' and method 'onContactButtonClick'");
    // The cast result goes to the TextView field while the uncast reference stays in view, so the
    // listener below attaches to this same button.
    target.button_contact = finder.castView(view, R.id.activity_provider_arrived_button_contact, "field 'button_contact'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onContactButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_provider_arrived_button_end_service, "field 'button_end_service' and method 'onEndServiceButton'");
    target.button_end_service = finder.castView(view, R.id.activity_provider_arrived_button_end_service, "field 'button_end_service'");
    // Each button has its own debouncing listener, so a quick double tap on end service asks for
    // confirmation only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEndServiceButton();
      }
    });
  }

  @Override public void unbind(T target) {
    target.provider_profile_pic = null;
    target.info_text1 = null;
    target.button_contact = null;
    target.button_end_service = null;
  }
}
