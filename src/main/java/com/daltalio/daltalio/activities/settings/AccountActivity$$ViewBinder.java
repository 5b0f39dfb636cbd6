/*
 * Binds the views of AccountActivity's layout to the activity's fields and connects their click
 * handlers, through ButterKnife's ViewBinder interface. bind looks up each view by ID with
 * findRequiredView, casts it to the field's type and stores it on the target. Where a view has a
 * handler, bind also attaches a DebouncingOnClickListener that forwards the click to the matching
 * activity method. unbind later clears the same view fields. The quoted strings describe which
 * field or method each lookup serves, for the library's error message when a required view cannot
 * be found.
 */
package com.daltalio.daltalio.activities.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class AccountActivity$$ViewBinder<T extends AccountActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A single local view variable is reused for every lookup, so each listener must be set right
   * after its own lookup and before view is reassigned. Because every lookup is findRequiredView,
   * the layout must contain each of these IDs or binding fails.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionbar_title, "field 'actionBarText'");
    target.actionBarText = finder.castView(view, R.id.actionbar_title, "field 'actionBarText'");
    view = finder.findRequiredView(source, R.id.account_edit, "field 'button' and method 'onButtonClick'");
    target.button = finder.castView(view, R.id.account_edit, "field 'button'");
    // The library's debouncing listener ignores a second click that arrives before the first one
    // has been handled, so a fast double tap runs onButtonClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.account_male, "field 'maleButton' and method 'onMaleClick'");
    target.maleButton = finder.castView(view, R.id.account_male, "field 'maleButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaleClick();
      }
    });
    view = finder.findRequiredView(source, R.id.account_female, "field 'femaleButton' and method 'onFemale'");
    target.femaleButton = finder.castView(view, R.id.account_female, "field 'femaleButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFemale();
      }
    });
    view = finder.findRequiredView(source, R.id.account_cancel, "field 'cancelButton' and method 'onCancelClick'");
    target.cancelButton = finder.castView(view, R.id.account_cancel, "field 'cancelButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.account_firstname, "field 'firstNameEt'");
    target.firstNameEt = finder.castView(view, R.id.account_firstname, "field 'firstNameEt'");
    view = finder.findRequiredView(source, R.id.account_lastname, "field 'lastNameEt'");
    target.lastNameEt = finder.castView(view, R.id.account_lastname, "field 'lastNameEt'");
    view = finder.findRequiredView(source, R.id.account_email, "field 'emailEt'");
    target.emailEt = finder.castView(view, R.id.account_email, "field 'emailEt'");
    view = finder.findRequiredView(source, R.id.account_gender, "field 'genderEt' and method 'onGenderClick'");
    target.genderEt = finder.castView(view, R.id.account_gender, "field 'genderEt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenderClick();
      }
    });
    view = finder.findRequiredView(source, R.id.account_dob, "field 'birthdateEt' and method 'onBirthdateClick'");
    target.birthdateEt = finder.castView(view, R.id.account_dob, "field 'birthdateEt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthdateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.datepicker, "field 'datePicker'");
    target.datePicker = finder.castView(view, R.id.datepicker, "field 'datePicker'");
    // Tapping empty space on the root layout runs onTouch, which hides the keyboard and closes
    // whichever slide-up panel is open.
    view = finder.findRequiredView(source, R.id.account_root, "field 'rootLayout' and method 'onTouch'");
    target.rootLayout = finder.castView(view, R.id.account_root, "field 'rootLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTouch();
      }
    });
    view = finder.findRequiredView(source, R.id.account_actionbar, "field 'actionBar'");
    target.actionBar = finder.castView(view, R.id.account_actionbar, "field 'actionBar'");
    view = finder.findRequiredView(source, R.id.account_layout, "field 'accountLayout'");
    target.accountLayout = finder.castView(view, R.id.account_layout, "field 'accountLayout'");
    view = finder.findRequiredView(source, R.id.account_gender_layout, "field 'accountGender'");
    target.accountGender = finder.castView(view, R.id.account_gender_layout, "field 'accountGender'");
    // The back icon gets only a listener and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.actionbar_left_icon, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  /**
   * Nulls all fifteen view fields set in bind. The click listeners stay attached to the views;
   * only the activity's references are dropped.
   */
  @Override
  public void unbind(T target) {
    target.actionBarText = null;
    target.button = null;
    target.maleButton = null;
    target.femaleButton = null;
    target.cancelButton = null;
    target.firstNameEt = null;
    target.lastNameEt = null;
    target.emailEt = null;
    target.genderEt = null;
    target.birthdateEt = null;
    target.datePicker = null;
    target.rootLayout = null;
    target.actionBar = null;
    target.accountLayout = null;
    target.accountGender = null;
  }
}
