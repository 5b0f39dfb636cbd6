/*
 * Connects the chats overview fragment's views to its fields and sends the back icon's clicks to
 * the fragment's handler. bind looks up each required view in the source and casts it to the
 * field's type. unbind clears the same four fields so the fragment no longer holds the views.
 */
package com.daltalio.daltalio.fragments.chat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class ChatsOverviewFragment$$ViewBinder<T extends com.daltalio.daltalio.fragments.chat.ChatsOverviewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionbar_title, "field 'actionbarTitle'");
    target.actionbarTitle = finder.castView(view, R.id.actionbar_title, "field 'actionbarTitle'");
    // This one view fills the back-button field and also receives the click listener. If the id is
    // absent, findRequiredView fails with a message naming both the field and the method.
    view = finder.findRequiredView(source, R.id.actionbar_left_icon, "field 'actionbarBackBtn' and method 'onActionbarBackButtonClick'");
    target.actionbarBackBtn = view;
    // DebouncingOnClickListener ignores taps that arrive in quick succession, so a rapid double
    // tap does not run the back action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onActionbarBackButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_chats_overview_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.fragment_chats_overview_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.fragment_chats_overview_placeholder, "field 'placeholder'");
    target.placeholder = finder.castView(view, R.id.fragment_chats_overview_placeholder, "field 'placeholder'");
  }

  @Override public void unbind(T target) {
    target.actionbarTitle = null;
    target.actionbarBackBtn = null;
    target.listView = null;
    target.placeholder = null;
  }
}
