/*
 * Connects a PickLocationDialog's four address inputs and its submit button to the inflated
 * layout. bind looks up each required view in the source, casts the four inputs to the field type
 * and stores them, then stores the button and gives it a debouncing click listener that calls
 * onChangeLocationButtonClick. unbind nulls all five fields.
 */
package com.daltalio.daltalio.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class PickLocationDialog$$ViewBinder<T extends PickLocationDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_pick_location_address_line, "field 'inputAddressLine1'");
    // castView converts the found view to the field's declared type, EditText here; the id and
    // description are passed for its error message if the view has another type.
    target.inputAddressLine1 = finder.castView(view, R.id.dialog_pick_location_address_line, "field 'inputAddressLine1'");
    view = finder.findRequiredView(source, R.id.dialog_pick_location_address_line2, "field 'inputAddressLine2'");
    target.inputAddressLine2 = finder.castView(view, R.id.dialog_pick_location_address_line2, "field 'inputAddressLine2'");
    view = finder.findRequiredView(source, R.id.dialog_pick_location_address_zip, "field 'inputAddressZIP'");
    target.inputAddressZIP = finder.castView(view, R.id.dialog_pick_location_address_zip, "field 'inputAddressZIP'");
    view = finder.findRequiredView(source, R.id.dialog_pick_location_address_city, "field 'inputAddressCity'");
    target.inputAddressCity = finder.castView(view, R.id.dialog_pick_location_address_city, "field 'inputAddressCity'");
    // Only the submit button gets a listener; the four inputs are bound as fields and nothing
    // else.
    view = finder.findRequiredView(source, R.id.dialog_pick_location_change_location_button, "field 'submitButton' and method 'onChangeLocationButtonClick'");
    target.submitButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChangeLocationButtonClick();
      }
    });
  }

  /**
   * The click listener set in bind stays on the button; only the references are dropped.
   */
  @Override public void unbind(T target) {
    target.inputAddressLine1 = null;
    target.inputAddressLine2 = null;
    target.inputAddressZIP = null;
    target.inputAddressCity = null;
    target.submitButton = null;
  }
}
