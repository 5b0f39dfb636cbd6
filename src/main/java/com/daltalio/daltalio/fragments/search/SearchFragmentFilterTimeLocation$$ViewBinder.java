/*
 * Wires the views of SearchFragmentFilterTimeLocation to its fields and click handlers. bind looks
 * up each view by id in the given source, stores it in the matching field of the target, and casts
 * it where the field's type is narrower than View. For each clickable id it attaches a listener
 * that forwards to the target's handler method. unbind clears the same thirteen fields, so bind
 * must run once the layout exists, and unbind once the views are no longer used.
 */
package com.daltalio.daltalio.fragments.search;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

/**
 * Lives in the fragment's package because the bound fields are package-private and the handlers
 * are protected, so the binder can reach them directly.
 */
public class SearchFragmentFilterTimeLocation$$ViewBinder<T extends SearchFragmentFilterTimeLocation> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout that lacks any of these ids fails here with an
   * error quoting the description string that names the field and method, rather than leaving a
   * null field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each listener captures the final target rather than
    // view, so reassigning view does not affect listeners set earlier.
    View view;
    view = finder.findRequiredView(source, R.id.actionbar_back_button, "field 'actionbarBackButton' and method 'onActionbarBackButtonClick'");
    target.actionbarBackButton = view;
    // The debouncing listener drops clicks that arrive before it re-enables itself on the next
    // main-thread pass, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionbarBackButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_time_now, "field 'timeNowButton' and method 'onTimeNowClick'");
    target.timeNowButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeNowClick();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_time_now_txt, "field 'timeNowButtonText'");
    // castView converts the found View to the field's declared type, TextView here; a view of
    // another type fails with the same kind of described error.
    target.timeNowButtonText = finder.castView(view, R.id.filter_time_now_txt, "field 'timeNowButtonText'");
    view = finder.findRequiredView(source, R.id.filter_time_now_bottom, "field 'timeNowButtonBottom'");
    target.timeNowButtonBottom = view;
    view = finder.findRequiredView(source, R.id.filter_time_later, "field 'timeLaterButton' and method 'onTimeLaterClick'");
    target.timeLaterButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeLaterClick();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_time_later_txt, "field 'timeLaterButtonText'");
    target.timeLaterButtonText = finder.castView(view, R.id.filter_time_later_txt, "field 'timeLaterButtonText'");
    view = finder.findRequiredView(source, R.id.filter_time_later_bottom, "field 'timeLaterButtonBottom'");
    target.timeLaterButtonBottom = view;
    view = finder.findRequiredView(source, R.id.filter_time_appointment_container, "field 'optionsAppointment'");
    target.optionsAppointment = view;
    view = finder.findRequiredView(source, R.id.filter_time_appointment_date_button, "field 'optionDate' and method 'onOptionDateClick'");
    // The field keeps the cast ListItemButton, while the listener is set on the same object
    // through the plain View reference.
    target.optionDate = finder.castView(view, R.id.filter_time_appointment_date_button, "field 'optionDate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionDateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_time_appointment_time_button, "field 'optionTime' and method 'onOptionTimeClick'");
    target.optionTime = finder.castView(view, R.id.filter_time_appointment_time_button, "field 'optionTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionTimeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_location_location_button, "field 'optionLocation' and method 'onOptionLocationClick'");
    target.optionLocation = finder.castView(view, R.id.filter_location_location_button, "field 'optionLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionLocationClick();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_location_proximity_button, "field 'optionProximity' and method 'onOptionProximityClick'");
    target.optionProximity = finder.castView(view, R.id.filter_location_proximity_button, "field 'optionProximity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionProximityClick();
      }
    });
    view = finder.findRequiredView(source, R.id.show_results_button, "field 'showResultsButton' and method 'onShowResultsButtonClick'");
    target.showResultsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowResultsButtonClick();
      }
    });
  }

  /**
   * Nulls every field that bind set, in the same order, so the fragment keeps no view references
   * after unbinding; the click listeners stay on the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.actionbarBackButton = null;
    target.timeNowButton = null;
    target.timeNowButtonText = null;
    target.timeNowButtonBottom = null;
    target.timeLaterButton = null;
    target.timeLaterButtonText = null;
    target.timeLaterButtonBottom = null;
    target.optionsAppointment = null;
    target.optionDate = null;
    target.optionTime = null;
    target.optionLocation = null;
    target.optionProximity = null;
    target.showResultsButton = null;
  }
}
