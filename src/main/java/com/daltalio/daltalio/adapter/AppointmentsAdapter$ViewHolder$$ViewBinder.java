/*
 * Fills the five text fields of an AppointmentsAdapter ViewHolder from a row view and clears them
 * again. bind looks up each id as a required view, failing if it is missing, and casts it to the
 * field's type. unbind sets every field back to null.
 */
package com.daltalio.daltalio.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class AppointmentsAdapter$ViewHolder$$ViewBinder<T extends AppointmentsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.appointments_item_headline, "field 'headline'");
    target.headline = finder.castView(view, R.id.appointments_item_headline, "field 'headline'");
    view = finder.findRequiredView(source, R.id.appointments_item_service_name, "field 'serviceName'");
    target.serviceName = finder.castView(view, R.id.appointments_item_service_name, "field 'serviceName'");
    view = finder.findRequiredView(source, R.id.appointments_item_user_data, "field 'userData'");
    target.userData = finder.castView(view, R.id.appointments_item_user_data, "field 'userData'");
    view = finder.findRequiredView(source, R.id.appointments_item_time, "field 'time'");
    target.time = finder.castView(view, R.id.appointments_item_time, "field 'time'");
    // timeAmPm is bound to the view with id appointments_item_time_2, a second time view in the
    // row.
    view = finder.findRequiredView(source, R.id.appointments_item_time_2, "field 'timeAmPm'");
    target.timeAmPm = finder.castView(view, R.id.appointments_item_time_2, "field 'timeAmPm'");
  }

  @Override public void unbind(T target) {
    target.headline = null;
    target.serviceName = null;
    target.userData = null;
    target.time = null;
    target.timeAmPm = null;
  }
}
