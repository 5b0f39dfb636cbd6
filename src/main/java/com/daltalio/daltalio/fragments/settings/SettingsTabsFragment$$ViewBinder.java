/*
 * Butter Knife binder: bind finds the required fragment_host_settings view in the source and
 * stores it, cast, in the target's fragmentHost; unbind nulls that field so a destroyed view is
 * not kept.
 */
package com.daltalio.daltalio.fragments.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class SettingsTabsFragment$$ViewBinder<T extends SettingsTabsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_host_settings, "field 'fragmentHost'");
    target.fragmentHost = finder.castView(view, R.id.fragment_host_settings, "field 'fragmentHost'");
  }

  @Override public void unbind(T target) {
    target.fragmentHost = null;
  }
}
