/*
 * Connects the order screen's six view fields to the views in its layout, looked up by resource
 * id, and makes the continue button call onEndServiceBtn. unbind clears every field that bind set.
 */
package com.daltalio.daltalio.activities.order;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class ProviderArrivedV2Activity$$ViewBinder<T extends ProviderArrivedV2Activity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is missing from the layout, and the quoted text names
        // the field in that error.
        view = finder.findRequiredView(source, R.id.activity_arrived_actionbar_title, "field 'actionbarTitle'");
        target.actionbarTitle = finder.castView(view, R.id.activity_arrived_actionbar_title, "field 'actionbarTitle'");
        view = finder.findRequiredView(source, R.id.activity_arrived_actionbar_close_btn, "field 'actionbarCloseBtn'");
        // No cast is needed here because the field is typed as a plain View, and the same holds
        // for endServiceBtn.
        target.actionbarCloseBtn = view;
        view = finder.findRequiredView(source, R.id.activity_arrived_image, "field 'image'");
        target.image = finder.castView(view, R.id.activity_arrived_image, "field 'image'");
        view = finder.findRequiredView(source, R.id.activity_arrived_service_description, "field 'serviceDescription'");
        target.serviceDescription = finder.castView(view, R.id.activity_arrived_service_description, "field 'serviceDescription'");
        view = finder.findRequiredView(source, R.id.activity_arrived_options_list, "field 'optionList'");
        target.optionList = finder.castView(view, R.id.activity_arrived_options_list, "field 'optionList'");
        view = finder.findRequiredView(source, R.id.activity_arrived_continue_btn, "field 'endServiceBtn' and method 'onEndServiceBtn'");
        target.endServiceBtn = view;
        // A DebouncingOnClickListener drops rapid repeat taps, so one quick double tap opens a
        // single confirmation.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEndServiceBtn();
            }
        });
    }

    /**
     * Setting the fields to null stops the target from keeping references to views after it is
     * unbound.
     */
    @Override public void unbind(T target) {
        target.actionbarTitle = null;
        target.actionbarCloseBtn = null;
        target.image = null;
        target.serviceDescription = null;
        target.optionList = null;
        target.endServiceBtn = null;
    }
}
