/*
 * Copies the views of an inflated order summary layout into the fields of an OrderSummaryFragment
 * and hooks its calendar button to the fragment's click handler. bind looks up each view by id
 * inside source, casts it to the type of the matching field and assigns it. unbind sets those same
 * twelve fields back to null. The fragment's fields can only be used between a bind and the next
 * unbind.
 */
package com.daltalio.daltalio.fragments.order;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

/**
 * Writes straight into the target's package-private fields and calls its protected handler, so it
 * only works from the fragment's own package.
 */
public class OrderSummaryFragment$$ViewBinder<T extends com.daltalio.daltalio.fragments.order.OrderSummaryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup; each pair of lines overwrites it before the cast.
    View view;
    // findRequiredView fails with an error if the id is not in the layout, and the quoted text
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.order_summary_headline, "field 'orderSummaryHeadline'");
    target.orderSummaryHeadline = finder.castView(view, R.id.order_summary_headline, "field 'orderSummaryHeadline'");
    view = finder.findRequiredView(source, R.id.order_summary_location, "field 'orderSummaryHeadlineLocation'");
    target.orderSummaryHeadlineLocation = finder.castView(view, R.id.order_summary_location, "field 'orderSummaryHeadlineLocation'");
    view = finder.findRequiredView(source, R.id.order_summary_name, "field 'orderSummaryName'");
    target.orderSummaryName = finder.castView(view, R.id.order_summary_name, "field 'orderSummaryName'");
    view = finder.findRequiredView(source, R.id.order_summary_rep_txt, "field 'orderSummaryRep'");
    target.orderSummaryRep = finder.castView(view, R.id.order_summary_rep_txt, "field 'orderSummaryRep'");
    view = finder.findRequiredView(source, R.id.order_summary_street, "field 'orderSummaryStreet'");
    target.orderSummaryStreet = finder.castView(view, R.id.order_summary_street, "field 'orderSummaryStreet'");
    view = finder.findRequiredView(source, R.id.order_summary_city, "field 'orderSummaryCity'");
    target.orderSummaryCity = finder.castView(view, R.id.order_summary_city, "field 'orderSummaryCity'");
    view = finder.findRequiredView(source, R.id.order_summary_time, "field 'orderSummaryHeadlineTime'");
    target.orderSummaryHeadlineTime = finder.castView(view, R.id.order_summary_time, "field 'orderSummaryHeadlineTime'");
    view = finder.findRequiredView(source, R.id.order_summary_date, "field 'orderSummaryDate'");
    target.orderSummaryDate = finder.castView(view, R.id.order_summary_date, "field 'orderSummaryDate'");
    view = finder.findRequiredView(source, R.id.order_summary_time_from, "field 'orderSummaryTimeFrom'");
    target.orderSummaryTimeFrom = finder.castView(view, R.id.order_summary_time_from, "field 'orderSummaryTimeFrom'");
    view = finder.findRequiredView(source, R.id.order_summary_time_to, "field 'orderSummaryTimeTo'");
    target.orderSummaryTimeTo = finder.castView(view, R.id.order_summary_time_to, "field 'orderSummaryTimeTo'");
    view = finder.findRequiredView(source, R.id.order_summary_location_button, "field 'orderSummaryLocationButton'");
    target.orderSummaryLocationButton = finder.castView(view, R.id.order_summary_location_button, "field 'orderSummaryLocationButton'");
    // The description names both the field and the handler because this one view is assigned and
    // also given the click listener below.
    view = finder.findRequiredView(source, R.id.order_summary_show_calendar_button, "field 'orderSummaryShowCalendarButton' and method 'onShowCalendarButtonClick'");
    target.orderSummaryShowCalendarButton = finder.castView(view, R.id.order_summary_show_calendar_button, "field 'orderSummaryShowCalendarButton'");
    // ButterKnife's debouncing listener swallows repeat taps that arrive before it re-enables
    // clicks, so one quick double tap opens the calendar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowCalendarButtonClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listener set in bind stays on the view
    // itself.
    target.orderSummaryHeadline = null;
    target.orderSummaryHeadlineLocation = null;
    target.orderSummaryName = null;
    target.orderSummaryRep = null;
    target.orderSummaryStreet = null;
    target.orderSummaryCity = null;
    target.orderSummaryHeadlineTime = null;
    target.orderSummaryDate = null;
    target.orderSummaryTimeFrom = null;
    target.orderSummaryTimeTo = null;
    target.orderSummaryLocationButton = null;
    target.orderSummaryShowCalendarButton = null;
  }
}
