/*
 * Connects FriendInvitedActivity's layout to its fields and handlers by finding each required view
 * by id, casting it and storing it on the target. The code field gets a TextWatcher that calls
 * onTextChanged after each edit. The skip button and back icon get debouncing click listeners for
 * onClick and onBackClick. unbind nulls the six view fields but leaves the listeners attached.
 */
package com.daltalio.daltalio.activities.invites;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class FriendInvitedActivity$$ViewBinder<T extends com.daltalio.daltalio.activities.invites.FriendInvitedActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.rootLayout = finder.castView(finder.findRequiredView(source, R.id.rootLayout, "field 'rootLayout'"), R.id.rootLayout, "field 'rootLayout'");
    target.actionBarText = finder.castView(finder.findRequiredView(source, R.id.actionbar_title, "field 'actionBarText'"), R.id.actionbar_title, "field 'actionBarText'");
    target.actionBar = finder.castView(finder.findRequiredView(source, R.id.friend_invited_actionbar, "field 'actionBar'"), R.id.friend_invited_actionbar, "field 'actionBar'");
    target.friendLayout = finder.castView(finder.findRequiredView(source, R.id.friend_invited_layout, "field 'friendLayout'"), R.id.friend_invited_layout, "field 'friendLayout'");
    // The code field is looked up once for both the field and the text watcher, so a missing view
    // reports both uses.
    view = finder.findRequiredView(source, R.id.friend_invited_code, "field 'codeEditText' and method 'onTextChanged'");
    target.codeEditText = finder.castView(view, R.id.friend_invited_code, "field 'codeEditText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // The before and during callbacks stay empty because the target only asked for the
      // AFTER_TEXT_CHANGED callback.
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      // afterTextChanged runs after every change, including programmatic setText, so the target's
      // button label follows each edit.
      @Override public void afterTextChanged(Editable p0) {
        target.onTextChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.skip_button, "field 'skipButton' and method 'onClick'");
    target.skipButton = finder.castView(view, R.id.skip_button, "field 'skipButton'");
    // Clicks arriving in quick succession are ignored, so a double tap does not run onClick twice
    // and start two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.actionbar_left_icon, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.rootLayout = null;
    target.actionBarText = null;
    target.actionBar = null;
    target.friendLayout = null;
    target.codeEditText = null;
    target.skipButton = null;
  }
}
