/*
 * Copies the eight views of an OrderBottomSheetFragment layout into the fragment's fields and
 * clears them again. bind looks each view up by id in the given source and casts it to the field's
 * type, and unbind sets every field back to null, so unbind belongs after bind.
 */
package com.daltalio.daltalio.fragments.order;

import android.view.View;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class OrderBottomSheetFragment$$ViewBinder<T extends com.daltalio.daltalio.fragments.order.OrderBottomSheetFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout lacking any of these ids makes binding fail,
   * with the quoted field name in the error message. Fields typed as plain View take the result
   * without castView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.peek_layout, "field 'peekLayout'");
    target.peekLayout = view;
    view = finder.findRequiredView(source, R.id.peek_layout_image, "field 'peekLayoutImage'");
    target.peekLayoutImage = finder.castView(view, R.id.peek_layout_image, "field 'peekLayoutImage'");
    view = finder.findRequiredView(source, R.id.peek_layout_title, "field 'peekLayoutTitle'");
    target.peekLayoutTitle = finder.castView(view, R.id.peek_layout_title, "field 'peekLayoutTitle'");
    view = finder.findRequiredView(source, R.id.peek_layout_description, "field 'peekLayoutDescription'");
    target.peekLayoutDescription = finder.castView(view, R.id.peek_layout_description, "field 'peekLayoutDescription'");
    view = finder.findRequiredView(source, R.id.peek_layout_up_button, "field 'peekLayoutUpButton'");
    target.peekLayoutUpButton = view;
    view = finder.findRequiredView(source, R.id.peek_layout_up_button_img, "field 'peekLayoutUpButtonImg'");
    target.peekLayoutUpButtonImg = finder.castView(view, R.id.peek_layout_up_button_img, "field 'peekLayoutUpButtonImg'");
    view = finder.findRequiredView(source, R.id.fragment_container, "field 'fragmentContainer'");
    target.fragmentContainer = finder.castView(view, R.id.fragment_container, "field 'fragmentContainer'");
  }

  /**
   * Clears the same eight fields bind filled, so the fragment keeps no reference to the bound
   * views.
   */
  @Override public void unbind(T target) {
    target.root = null;
    target.peekLayout = null;
    target.peekLayoutImage = null;
    target.peekLayoutTitle = null;
    target.peekLayoutDescription = null;
    target.peekLayoutUpButton = null;
    target.peekLayoutUpButtonImg = null;
    target.fragmentContainer = null;
  }
}
