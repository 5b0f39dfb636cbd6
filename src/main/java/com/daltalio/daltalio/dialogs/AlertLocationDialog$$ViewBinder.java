/*
 * Wires the two buttons of the location alert into an AlertLocationDialog. bind looks up each
 * required view in the source, stores it on the target and attaches a debouncing click listener
 * that forwards to the matching handler; unbind clears both fields.
 */
package com.daltalio.daltalio.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class AlertLocationDialog$$ViewBinder<T extends AlertLocationDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method being bound, for use in the lookup's
    // failure message.
    view = finder.findRequiredView(source, R.id.location_alert_button_top, "field 'btn_leave' and method 'onButtonLeaveClick'");
    target.btn_leave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onButtonLeaveClick();
      }
    });
    view = finder.findRequiredView(source, R.id.location_alert_button_bot, "field 'btn_requestPermission' and method 'onButtonRequestPermissionClick'");
    target.btn_requestPermission = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onButtonRequestPermissionClick();
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners attached in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.btn_leave = null;
    target.btn_requestPermission = null;
  }
}
