/*
 * Connects AppointmentDetailsActivity's annotated fields to the views of the bound layout, and
 * later detaches them. bind looks up each view by id from source through the finder, casts it to
 * the field's type and stores it on the target. The close button also gets a click listener that
 * forwards to the activity's close handler. unbind only clears the stored references, so it
 * belongs after bind, and the target should not touch these fields once it has run.
 */
package com.daltalio.daltalio.activities.order.appointment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

/**
 * Typed on T so the same binder serves AppointmentDetailsActivity and any subclass of it.
 */
public class AppointmentDetailsActivity$$ViewBinder<T extends AppointmentDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so every id looked
    // up here must exist in the layout being bound.
    view = finder.findRequiredView(source, R.id.activity_appointment_details_actionbar_close_btn, "field 'actionbarCloseBtn' and method 'onActionbarCloseBtn'");
    target.actionbarCloseBtn = view;
    // The debouncing listener drops rapid repeated taps, so one burst of presses triggers the
    // close handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onActionbarCloseBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_appointment_detail_image, "field 'image'");
    target.image = finder.castView(view, R.id.activity_appointment_detail_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.activity_appointment_detail_service_description, "field 'serviceDescription'");
    target.serviceDescription = finder.castView(view, R.id.activity_appointment_detail_service_description, "field 'serviceDescription'");
    view = finder.findRequiredView(source, R.id.activity_appointment_detail_date, "field 'date'");
    target.date = finder.castView(view, R.id.activity_appointment_detail_date, "field 'date'");
    view = finder.findRequiredView(source, R.id.activity_appointment_detail_name, "field 'name'");
    target.name = finder.castView(view, R.id.activity_appointment_detail_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.activity_appointment_detail_street, "field 'street'");
    target.street = finder.castView(view, R.id.activity_appointment_detail_street, "field 'street'");
    view = finder.findRequiredView(source, R.id.activity_appointment_detail_city, "field 'city'");
    target.city = finder.castView(view, R.id.activity_appointment_detail_city, "field 'city'");
    view = finder.findRequiredView(source, R.id.activity_appointment_detail_options_list, "field 'optionsList'");
    target.optionsList = finder.castView(view, R.id.activity_appointment_detail_options_list, "field 'optionsList'");
  }

  /**
   * Only nulls the fields; the click listener set in bind stays attached to the close button view.
   */
  @Override
  public void unbind(T target) {
    target.actionbarCloseBtn = null;
    target.image = null;
    target.serviceDescription = null;
    target.date = null;
    target.name = null;
    target.street = null;
    target.city = null;
    target.optionsList = null;
  }
}
