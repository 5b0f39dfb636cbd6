/*
 * Attaches the registration screen's views to a JoinActivity and routes their events back to it.
 * bind looks up each view in source by resource id with findRequiredView, which in ButterKnife
 * throws if the id is missing, using the description string in that error. It then casts the view
 * to the field's type and stores it on target. Editable fields get a TextWatcher that calls the
 * matching handler after each change, and clickable views get a DebouncingOnClickListener. unbind
 * nulls the same stored fields, but the listeners remain attached to the views themselves.
 */
package com.daltalio.daltalio.activities.appstart;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

/**
 * Generic over T so the binder also serves subclasses of JoinActivity; target is declared final in
 * bind because every anonymous listener captures it and calls back into it later.
 */
public class JoinActivity$$ViewBinder<T extends JoinActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup; each block reassigns it before casting, so every
    // listener is attached to the view just found and not to an earlier one.
    View view;
    // The description names both the field and the handler method, so a missing join_firstname in
    // the layout produces an error that points at both.
    view = finder.findRequiredView(source, R.id.join_firstname, "field 'firstNameEdittext' and method 'onFirstNameTextChanged'");
    target.firstNameEdittext = finder.castView(view, R.id.join_firstname, "field 'firstNameEdittext'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Only the after-change callback does anything; the other two stay empty so the activity
      // reads the text once the edit is complete.
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The Editable is not passed on; the handler rereads firstNameEdittext itself, so field
        // and text always come from the same view.
        target.onFirstNameTextChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.join_lastname, "field 'lastNameEdittext' and method 'onLastNameTextChanged'");
    target.lastNameEdittext = finder.castView(view, R.id.join_lastname, "field 'lastNameEdittext'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onLastNameTextChanged();
      }
    });
    // Same pattern as the name fields; any text change, including a programmatic setText on the
    // email field, ends in onEmailTextChanged.
    view = finder.findRequiredView(source, R.id.join_email, "field 'emailEdittext' and method 'onEmailTextChanged'");
    target.emailEdittext = finder.castView(view, R.id.join_email, "field 'emailEdittext'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onEmailTextChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.join_password, "field 'passwordEdittext' and method 'onPasswordTextChanged'");
    target.passwordEdittext = finder.castView(view, R.id.join_password, "field 'passwordEdittext'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onPasswordTextChanged();
      }
    });
    // Clearing this field's text from elsewhere also fires this watcher, so onConfirmPwTextChanged
    // runs on such clears too.
    view = finder.findRequiredView(source, R.id.join_confirmpassword, "field 'confirmPasswordEdittext' and method 'onConfirmPwTextChanged'");
    target.confirmPasswordEdittext = finder.castView(view, R.id.join_confirmpassword, "field 'confirmPasswordEdittext'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onConfirmPwTextChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.signin_button, "field 'continueButton' and method 'onButtonClick'");
    target.continueButton = finder.castView(view, R.id.signin_button, "field 'continueButton'");
    // ButterKnife's DebouncingOnClickListener ignores further clicks that arrive before its
    // pending reset runs, which limits repeated onButtonClick calls from a fast double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.onButtonClick();
      }
    });
    // The right action-bar icon is only stored; it gets no listener, and the activity hides it.
    view = finder.findRequiredView(source, R.id.basic_actionbar_right_icon, "field 'rightActionBarIcon'");
    target.rightActionBarIcon = finder.castView(view, R.id.basic_actionbar_right_icon, "field 'rightActionBarIcon'");
    // The left action-bar icon is both stored and wired to onBackClick.
    view = finder.findRequiredView(source, R.id.basic_actionbar_left_icon, "field 'leftActionBarIcon' and method 'onBackClick'");
    target.leftActionBarIcon = finder.castView(view, R.id.basic_actionbar_left_icon, "field 'leftActionBarIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_join_actionbar, "field 'actionBar'");
    target.actionBar = finder.castView(view, R.id.activity_join_actionbar, "field 'actionBar'");
    view = finder.findRequiredView(source, R.id.join_layout, "field 'joinLayout'");
    target.joinLayout = finder.castView(view, R.id.join_layout, "field 'joinLayout'");
    view = finder.findRequiredView(source, R.id.rootLayout, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.rootLayout, "field 'rootLayout'");
    view = finder.findRequiredView(source, R.id.male_female_text, "field 'maleFemale'");
    target.maleFemale = finder.castView(view, R.id.male_female_text, "field 'maleFemale'");
    view = finder.findRequiredView(source, R.id.signin_facebook_button, "field 'signinFacebook' and method 'onFacebookClick'");
    target.signinFacebook = finder.castView(view, R.id.signin_facebook_button, "field 'signinFacebook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.onFacebookClick();
      }
    });
    // Every edit to the phone field ends in onPhoneTextChanged, which reparses the whole number.
    view = finder.findRequiredView(source, R.id.join_phone_number, "field 'phoneNumber' and method 'onPhoneTextChanged'");
    target.phoneNumber = finder.castView(view, R.id.join_phone_number, "field 'phoneNumber'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onPhoneTextChanged();
      }
    });
    // The dial-code label and the flag beside it (next block) both open the same country picker
    // through separate handlers.
    view = finder.findRequiredView(source, R.id.country_phone, "field 'countryPhone' and method 'onCountryPhoneClick'");
    target.countryPhone = finder.castView(view, R.id.country_phone, "field 'countryPhone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.onCountryPhoneClick();
      }
    });
    view = finder.findRequiredView(source, R.id.country_flag, "field 'countryFlag' and method 'onCountryFlagClick'");
    target.countryFlag = finder.castView(view, R.id.country_flag, "field 'countryFlag'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.onCountryFlagClick();
      }
    });
    // The underline views are declared as plain View, so they are assigned directly with no
    // castView step.
    view = finder.findRequiredView(source, R.id.first_name_line, "field 'firstNameLine'");
    target.firstNameLine = view;
    view = finder.findRequiredView(source, R.id.last_name_line, "field 'lastNameLine'");
    target.lastNameLine = view;
    view = finder.findRequiredView(source, R.id.email_line, "field 'emailLine'");
    target.emailLine = view;
    view = finder.findRequiredView(source, R.id.phone_line, "field 'phoneLine'");
    target.phoneLine = view;
    view = finder.findRequiredView(source, R.id.password_line, "field 'passwordLine'");
    target.passwordLine = view;
    view = finder.findRequiredView(source, R.id.repeat_line, "field 'repeatLine'");
    target.repeatLine = view;
    // This layout has no field, only a click handler; nothing stores it, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.male_female_layout, "method 'onMaleFemaleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.onMaleFemaleClick();
      }
    });
  }

  /**
   * Clears the 22 fields set in bind so the target stops referencing the views; male_female_layout
   * has no field, and no listener is removed here.
   */
  @Override
  public void unbind(T target) {
    target.firstNameEdittext = null;
    target.lastNameEdittext = null;
    target.emailEdittext = null;
    target.passwordEdittext = null;
    target.confirmPasswordEdittext = null;
    target.continueButton = null;
    target.rightActionBarIcon = null;
    target.leftActionBarIcon = null;
    target.actionBar = null;
    target.joinLayout = null;
    target.rootLayout = null;
    target.maleFemale = null;
    target.signinFacebook = null;
    target.phoneNumber = null;
    target.countryPhone = null;
    target.countryFlag = null;
    target.firstNameLine = null;
    target.lastNameLine = null;
    target.emailLine = null;
    target.phoneLine = null;
    target.passwordLine = null;
    target.repeatLine = null;
  }
}
