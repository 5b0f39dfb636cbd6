/*
 * Fills the three view fields of an AdditionalOrdersViewHolder from a row view and clears them
 * again. bind looks up each id as a required view and casts it to the field's type. unbind sets
 * the same fields back to null.
 */
package com.daltalio.daltalio.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class AdditionalOrdersAdapter$AdditionalOrdersViewHolder$$ViewBinder<T extends AdditionalOrdersAdapter.AdditionalOrdersViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.service_text_left_n, "field 'name'");
    target.name = finder.castView(view, R.id.service_text_left_n, "field 'name'");
    view = finder.findRequiredView(source, R.id.service_price, "field 'price'");
    target.price = finder.castView(view, R.id.service_price, "field 'price'");
    // infoLayout is a plain View, so it takes no cast.
    view = finder.findRequiredView(source, R.id.info_layout, "field 'infoLayout'");
    target.infoLayout = view;
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.price = null;
    target.infoLayout = null;
  }
}
