/*
 * Connects ShowImageDialog's image view and rotate tap area to their fields and routes their taps:
 * tapping the image calls onImageClick, and tapping the tap area calls onSpinButtonClick.
 */
package com.daltalio.daltalio.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class ShowImageDialog$$ViewBinder<T extends ShowImageDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both views are required. A missing id fails with the quoted description.
    view = finder.findRequiredView(source, R.id.dialog_show_image_imageview, "field 'imageView' and method 'onImageClick'");
    target.imageView = finder.castView(view, R.id.dialog_show_image_imageview, "field 'imageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onImageClick();
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_show_image_spin_button_tap_area, "field 'spinButton' and method 'onSpinButtonClick'");
    target.spinButton = finder.castView(view, R.id.dialog_show_image_spin_button_tap_area, "field 'spinButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSpinButtonClick();
      }
    });
  }

  /**
   * Clears only the two fields. The listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.spinButton = null;
  }
}
