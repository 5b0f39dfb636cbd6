/*
 * Fills the five view fields of a TabBarActivity from its layout and clears them again. bind looks
 * up each view by id in the source through the Finder and casts it where the field is narrower
 * than View, and unbind sets the same fields back to null.
 */
package com.daltalio.daltalio.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class TabBarActivity$$ViewBinder<T extends com.daltalio.daltalio.activities.TabBarActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Every lookup is required, so a layout lacking any of these ids makes binding fail
        // instead of leaving a field null.
        view = finder.findRequiredView(source, R.id.tabBar, "field 'tabBar'");
        target.tabBar = finder.castView(view, R.id.tabBar, "field 'tabBar'");
        view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.actionbar_left_icon, "field 'actionbarLeftIcon'");
        // actionbarLeftIcon and peekLayoutSpacer are plain View fields, so they take the found
        // view without a cast.
        target.actionbarLeftIcon = view;
        view = finder.findRequiredView(source, R.id.actionbar_title, "field 'actionbarTitle'");
        target.actionbarTitle = finder.castView(view, R.id.actionbar_title, "field 'actionbarTitle'");
        view = finder.findRequiredView(source, R.id.spacer_order_peek_layout, "field 'peekLayoutSpacer'");
        target.peekLayoutSpacer = view;
    }

    @Override
    public void unbind(T target) {
        target.tabBar = null;
        target.viewPager = null;
        target.actionbarLeftIcon = null;
        target.actionbarTitle = null;
        target.peekLayoutSpacer = null;
    }
}
