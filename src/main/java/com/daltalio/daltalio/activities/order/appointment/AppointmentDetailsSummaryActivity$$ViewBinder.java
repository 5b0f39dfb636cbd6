/*
 * Connects the activity's view fields to their layout views by id, attaches the back-button click
 * handler, and clears those fields again on unbind. bind must run after the layout is set on the
 * source, since findRequiredView throws if an id is missing; the description string names the
 * field in that error.
 */
package com.daltalio.daltalio.activities.order.appointment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class AppointmentDetailsSummaryActivity$$ViewBinder<T extends AppointmentDetailsSummaryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the back-button field and the click target.
    view = finder.findRequiredView(source, R.id.actionbar_left_icon, "field 'actionbarBackButton' and method 'onActionbarBackButtonClick'");
    target.actionbarBackButton = view;
    // DebouncingOnClickListener ignores rapid repeated taps, so a double tap calls
    // onActionbarBackButtonClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onActionbarBackButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.actionbar_title, "field 'actionbarTitle'");
    // castView converts the found view to the field's declared type, and puts the id and
    // description in the error if the types don't match.
    target.actionbarTitle = finder.castView(view, R.id.actionbar_title, "field 'actionbarTitle'");
    view = finder.findRequiredView(source, R.id.actionbar_right_icon, "field 'actionbarRightIcon'");
    target.actionbarRightIcon = finder.castView(view, R.id.actionbar_right_icon, "field 'actionbarRightIcon'");
    view = finder.findRequiredView(source, R.id.activity_appointment_detail_summary_options_txt, "field 'optionsTxt'");
    target.optionsTxt = finder.castView(view, R.id.activity_appointment_detail_summary_options_txt, "field 'optionsTxt'");
    view = finder.findRequiredView(source, R.id.activity_appointment_detail_summary_options_list, "field 'optionsList'");
    target.optionsList = finder.castView(view, R.id.activity_appointment_detail_summary_options_list, "field 'optionsList'");
  }

  /**
   * Nulls every field that bind set so the target no longer holds the views; the click listener
   * remains on the view.
   */
  @Override public void unbind(T target) {
    target.actionbarBackButton = null;
    target.actionbarTitle = null;
    target.actionbarRightIcon = null;
    target.optionsTxt = null;
    target.optionsList = null;
  }
}
