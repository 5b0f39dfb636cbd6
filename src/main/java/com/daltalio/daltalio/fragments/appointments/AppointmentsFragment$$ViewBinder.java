/*
 * Connects the appointments layout to AppointmentsFragment: each of the three radio buttons is
 * stored in its field and given a click listener that calls the matching tab handler, and the list
 * view and its placeholder are stored without listeners. unbind clears all five references.
 */
package com.daltalio.daltalio.fragments.appointments;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class AppointmentsFragment$$ViewBinder<T extends com.daltalio.daltalio.fragments.appointments.AppointmentsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.appointments_pending_radio, "field 'pendingBtn' and method 'onPendingClick'");
    target.pendingBtn = finder.castView(view, R.id.appointments_pending_radio, "field 'pendingBtn'");
    // Wraps the click in ButterKnife's debouncing listener, which drops clicks arriving too soon
    // after the previous one, so rapid taps do not start repeated loads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPendingClick();
      }
    });
    // Same pattern for the upcoming tab: field assignment, then a listener that forwards to
    // onUpcomingClick.
    view = finder.findRequiredView(source, R.id.appointments_upcoming_radio, "field 'upcomingBtn' and method 'onUpcomingClick'");
    target.upcomingBtn = finder.castView(view, R.id.appointments_upcoming_radio, "field 'upcomingBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpcomingClick();
      }
    });
    // Past tab button, forwarding clicks to onPastClick.
    view = finder.findRequiredView(source, R.id.appointments_past_radio, "field 'pastBtn' and method 'onPastClick'");
    target.pastBtn = finder.castView(view, R.id.appointments_past_radio, "field 'pastBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPastClick();
      }
    });
    // The list and its placeholder are required views only; clicks on list rows are handled by a
    // listener the fragment installs itself.
    view = finder.findRequiredView(source, R.id.appointments_list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.appointments_list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.appointments_list_view_placeholder, "field 'listViewPlaceholder'");
    target.listViewPlaceholder = finder.castView(view, R.id.appointments_list_view_placeholder, "field 'listViewPlaceholder'");
  }

  /**
   * Only the field references are cleared; the listeners set in bind remain on the views.
   */
  @Override
  public void unbind(T target) {
    target.pendingBtn = null;
    target.upcomingBtn = null;
    target.pastBtn = null;
    target.listView = null;
    target.listViewPlaceholder = null;
  }
}
