/*
 * Binds InviteFriendsActivity's views: the title, email button, text button and code label are
 * found by id, cast and stored. Debouncing click listeners send the two buttons to onEmailClick
 * and onTextClick and the back icon to onBackClick. A missing required view makes binding fail
 * with the description passed alongside it. unbind clears the four fields, while the listeners
 * remain on the views.
 */
package com.daltalio.daltalio.activities.invites;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class InviteFriendsActivity$$ViewBinder<T extends com.daltalio.daltalio.activities.invites.InviteFriendsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.actionBarTitle = finder.castView(finder.findRequiredView(source, R.id.actionbar_title, "field 'actionBarTitle'"), R.id.actionbar_title, "field 'actionBarTitle'");
    // One lookup serves both the emailButton field and its click handler, so the error description
    // names both.
    view = finder.findRequiredView(source, R.id.invite_friends_email_button, "field 'emailButton' and method 'onEmailClick'");
    target.emailButton = finder.castView(view, R.id.invite_friends_email_button, "field 'emailButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEmailClick();
      }
    });
    view = finder.findRequiredView(source, R.id.invite_friends_text_button, "field 'textButton' and method 'onTextClick'");
    target.textButton = finder.castView(view, R.id.invite_friends_text_button, "field 'textButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTextClick();
      }
    });
    // The code label only needs a field, so no listener is attached to it.
    target.codeText = finder.castView(finder.findRequiredView(source, R.id.invite_friends_code, "field 'codeText'"), R.id.invite_friends_code, "field 'codeText'");
    // The back icon is looked up only to receive a listener; the target keeps no field for it.
    view = finder.findRequiredView(source, R.id.actionbar_left_icon, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.actionBarTitle = null;
    target.emailButton = null;
    target.textButton = null;
    target.codeText = null;
  }
}
