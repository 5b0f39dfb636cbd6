/*
 * Binds the four views of a conversation row to a ChatsOverviewAdapter.ViewHolder by id, and
 * unbinds them. bind finds each id with findRequiredView, which fails with the quoted field name
 * if the view is missing, and then casts it to the field's type. unbind nulls the same four fields
 * so the holder lets go of its views.
 */
package com.daltalio.daltalio.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class ChatsOverviewAdapter$ViewHolder$$ViewBinder<T extends ChatsOverviewAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chats_img, "field 'image'");
    target.image = finder.castView(view, R.id.chats_img, "field 'image'");
    view = finder.findRequiredView(source, R.id.chats_name, "field 'name'");
    target.name = finder.castView(view, R.id.chats_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.chats_msg, "field 'lastMessage'");
    target.lastMessage = finder.castView(view, R.id.chats_msg, "field 'lastMessage'");
    view = finder.findRequiredView(source, R.id.chats_date, "field 'date'");
    target.date = finder.castView(view, R.id.chats_date, "field 'date'");
  }

  @Override public void unbind(final T target) {
    target.image = null;
    target.name = null;
    target.lastMessage = null;
    target.date = null;
  }
}
