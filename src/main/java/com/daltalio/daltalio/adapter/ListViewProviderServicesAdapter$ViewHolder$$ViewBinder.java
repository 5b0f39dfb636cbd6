/*
 * Wires a ListViewProviderServicesAdapter.ViewHolder to its row: bind finds the image and emoji
 * views by id in the source view and stores them in the holder's fields, and unbind sets both
 * fields back to null. ButterKnife.bind in the holder's constructor is what runs bind.
 */
package com.daltalio.daltalio.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class ListViewProviderServicesAdapter$ViewHolder$$ViewBinder<T extends ListViewProviderServicesAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listitem_provider_list_view_servicetype_item_image, "field 'image'");
    target.image = finder.castView(view, R.id.listitem_provider_list_view_servicetype_item_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.listitem_provider_list_view_servicetype_item_emoji, "field 'emoji'");
    target.emoji = finder.castView(view, R.id.listitem_provider_list_view_servicetype_item_emoji, "field 'emoji'");
  }

  @Override public void unbind(T target) {
    target.image = null;
    target.emoji = null;
  }
}
