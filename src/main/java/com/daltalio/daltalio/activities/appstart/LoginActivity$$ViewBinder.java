/*
 * Connects LoginActivity's views and click handlers for ButterKnife. bind looks up each view by id
 * in source, casts it into the matching field on target, and gives clickable views a
 * DebouncingOnClickListener that calls the handler method on target. unbind sets the same twelve
 * fields back to null. bind needs the layout already inflated, because findRequiredView fails on
 * any id it can't find.
 */
package com.daltalio.daltalio.activities.appstart;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

@SuppressWarnings("all")
public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the handler, so a failed lookup or cast reports
    // which binding needed this view.
    view = finder.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'onLoginClick'");
    target.loginButton = finder.castView(view, R.id.login_button, "field 'loginButton'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not start the
    // login request twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = finder.findRequiredView(source, R.id.login_facebook_button, "field 'facebookButton' and method 'onFbClick'");
    target.facebookButton = finder.castView(view, R.id.login_facebook_button, "field 'facebookButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFbClick();
      }
    });
    view = finder.findRequiredView(source, R.id.login_bottom_text, "field 'botText' and method 'onBottomTextClick'");
    target.botText = finder.castView(view, R.id.login_bottom_text, "field 'botText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomTextClick();
      }
    });
    // The logo and the email field get a field but no listener, because LoginActivity declares no
    // click handler for them.
    view = finder.findRequiredView(source, R.id.activity_login_logo, "field 'logo'");
    target.logo = finder.castView(view, R.id.activity_login_logo, "field 'logo'");
    view = finder.findRequiredView(source, R.id.login_root, "field 'rootLayout' and method 'onRootClick'");
    target.rootLayout = finder.castView(view, R.id.login_root, "field 'rootLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRootClick();
      }
    });
    view = finder.findRequiredView(source, R.id.alert_dialog, "field 'alertDialog'");
    target.alertDialog = finder.castView(view, R.id.alert_dialog, "field 'alertDialog'");
    view = finder.findRequiredView(source, R.id.alert_button_top, "field 'alertButtonTop' and method 'onSkipClick'");
    target.alertButtonTop = finder.castView(view, R.id.alert_button_top, "field 'alertButtonTop'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipClick();
      }
    });
    view = finder.findRequiredView(source, R.id.alert_button_bot, "field 'alertButtonBot' and method 'onRegisterClick'");
    target.alertButtonBot = finder.castView(view, R.id.alert_button_bot, "field 'alertButtonBot'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
    view = finder.findRequiredView(source, R.id.login_email_et, "field 'emailInput'");
    target.emailInput = finder.castView(view, R.id.login_email_et, "field 'emailInput'");
    view = finder.findRequiredView(source, R.id.get_provider_app, "field 'getProviderApp' and method 'getProviderAppClick'");
    target.getProviderApp = finder.castView(view, R.id.get_provider_app, "field 'getProviderApp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getProviderAppClick();
      }
    });
    view = finder.findRequiredView(source, R.id.environment_switch_layout, "field 'environmentSwitchLayout'");
    // environmentSwitchLayout is declared as a plain View, so the found view is assigned without
    // castView.
    target.environmentSwitchLayout = view;
    view = finder.findRequiredView(source, R.id.environment_switch, "field 'environmentSwitch'");
    target.environmentSwitch = finder.castView(view, R.id.environment_switch, "field 'environmentSwitch'");
    // login_alert_bg has a click handler but no field, so nothing is assigned here and unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.login_alert_bg, "method 'onBgClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBgClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared. The click listeners stay on the views, and the anonymous
    // listener classes still hold target.
    target.loginButton = null;
    target.facebookButton = null;
    target.botText = null;
    target.logo = null;
    target.rootLayout = null;
    target.alertDialog = null;
    target.alertButtonTop = null;
    target.alertButtonBot = null;
    target.emailInput = null;
    target.getProviderApp = null;
    target.environmentSwitchLayout = null;
    target.environmentSwitch = null;
  }
}
