/*
 * Connects OrderFinishedActivity's view fields to the layout views found by id in source, and
 * routes taps on the continue button to onContinueBtnClick; unbind clears the same three fields.
 */
package com.daltalio.daltalio.activities.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class OrderFinishedActivity$$ViewBinder<T extends OrderFinishedActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the quoted description if the id is missing from source, so each of
    // these views must exist in the layout.
    view = finder.findRequiredView(source, R.id.activity_order_finished_image, "field 'image'");
    target.image = finder.castView(view, R.id.activity_order_finished_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.activity_order_finished_options_list, "field 'optionsList'");
    target.optionsList = finder.castView(view, R.id.activity_order_finished_options_list, "field 'optionsList'");
    view = finder.findRequiredView(source, R.id.activity_order_finished_continue_btn, "field 'continueBtn' and method 'onContinueBtnClick'");
    // continueBtn is a plain View field, so no cast is needed.
    target.continueBtn = view;
    // The debouncing listener drops repeated taps that arrive in quick succession, so one burst of
    // taps runs onContinueBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onContinueBtnClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.image = null;
    target.optionsList = null;
    target.continueBtn = null;
  }
}
