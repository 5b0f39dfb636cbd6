/*
 * Connects the arrived-provider fragment's annotated fields to views in its inflated layout and
 * wires the end-service button to its click handler. bind looks up each view by id, casts it to
 * the field's type where needed and assigns it to the target. unbind later sets the same six
 * fields back to null.
 */
package com.daltalio.daltalio.fragments.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class ProviderArrivedV2Fragment$$ViewBinder<T extends ProviderArrivedV2Fragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // layout. A layout missing any of these views therefore breaks binding at once instead of
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.activity_arrived_actionbar_title, "field 'actionbarTitle'");
    target.actionbarTitle = finder.castView(view, R.id.activity_arrived_actionbar_title, "field 'actionbarTitle'");
    view = finder.findRequiredView(source, R.id.activity_arrived_actionbar_close_btn, "field 'actionbarCloseBtn'");
    target.actionbarCloseBtn = view;
    view = finder.findRequiredView(source, R.id.activity_arrived_image, "field 'image'");
    target.image = finder.castView(view, R.id.activity_arrived_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.activity_arrived_service_description, "field 'serviceDescription'");
    target.serviceDescription = finder.castView(view, R.id.activity_arrived_service_description, "field 'serviceDescription'");
    view = finder.findRequiredView(source, R.id.activity_arrived_options_list, "field 'optionList'");
    target.optionList = finder.castView(view, R.id.activity_arrived_options_list, "field 'optionList'");
    view = finder.findRequiredView(source, R.id.activity_arrived_continue_btn, "field 'endServiceBtn' and method 'onEndServiceBtn'");
    target.endServiceBtn = view;
    // The debouncing listener drops repeat taps that arrive before the main thread has handled the
    // first one. This keeps one quick double tap from opening two end-service confirmations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEndServiceBtn();
      }
    });
  }

  @Override public void unbind(T target) {
    target.actionbarTitle = null;
    target.actionbarCloseBtn = null;
    target.image = null;
    target.serviceDescription = null;
    target.optionList = null;
    target.endServiceBtn = null;
  }
}
