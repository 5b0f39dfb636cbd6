/*
 * Fills the icon and text fields of an options ViewHolder from a row view, looking up each as a
 * required view and casting it to its field's type; unbind sets both fields back to null.
 */
package com.daltalio.daltalio.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class AppointmentDetailsOptionsAdapter$ViewHolder$$ViewBinder<T extends AppointmentDetailsOptionsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listitem_options_item_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.listitem_options_item_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.listitem_options_item_text, "field 'text'");
    target.text = finder.castView(view, R.id.listitem_options_item_text, "field 'text'");
  }

  @Override public void unbind(T target) {
    target.icon = null;
    target.text = null;
  }
}
