/*
 * Wires ChatActivity's layout to its fields and click handlers. bind finds each required view by
 * id in the source, casts it to the field's type and stores it on the target. It attaches
 * debouncing click listeners that forward to onSendClick and onBackClick. unbind clears the four
 * view fields, but the click listeners stay on the views.
 */
package com.daltalio.daltalio.activities.chat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class ChatActivity$$ViewBinder<T extends com.daltalio.daltalio.activities.chat.ChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.actionBarText = finder.castView(finder.findRequiredView(source, R.id.actionbar_title, "field 'actionBarText'"), R.id.actionbar_title, "field 'actionBarText'");
    target.messageText = finder.castView(finder.findRequiredView(source, R.id.chat_message, "field 'messageText'"), R.id.chat_message, "field 'messageText'");
    target.listView = finder.castView(finder.findRequiredView(source, R.id.chat_listview, "field 'listView'"), R.id.chat_listview, "field 'listView'");
    // One lookup serves both the sendButton field and its click handler, so the description names
    // both uses for the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.chat_message_button, "field 'sendButton' and method 'onSendClick'");
    target.sendButton = finder.castView(view, R.id.chat_message_button, "field 'sendButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSendClick();
      }
    });
    // The back icon has no field; it is looked up only to receive the listener.
    view = finder.findRequiredView(source, R.id.actionbar_left_icon, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.actionBarText = null;
    target.messageText = null;
    target.listView = null;
    target.sendButton = null;
  }
}
