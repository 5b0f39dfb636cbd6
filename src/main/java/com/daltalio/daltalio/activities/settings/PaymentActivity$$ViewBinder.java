/*
 * Wires the payment screen's views into a PaymentActivity and routes their events to its handler
 * methods. bind looks up each view by resource id in source through the finder and casts it into
 * the matching target field. For inputs it also attaches a text watcher or click listener that
 * calls back into target, and unbind nulls the same fields bind assigned. bind must run after the
 * layout is in place and before target touches any bound field. Views bound only for a method (the
 * cancel buttons and back icon) get a listener but no field, so unbind has nothing to clear for
 * them.
 */
package com.daltalio.daltalio.activities.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

/**
 * The type parameter lets one binder serve PaymentActivity and its subclasses, since every bound
 * field and handler is reached through target.
 */
public class PaymentActivity$$ViewBinder<T extends PaymentActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup is required, so a missing id fails here with the quoted description in the
     * message; the layout and this binder must stay in step. The local view is reused, so each
     * listener is attached to the view fetched just before it.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.actionbar_title, "field 'actionBarTitle'");
        target.actionBarTitle = finder.castView(view, R.id.actionbar_title, "field 'actionBarTitle'");
        view = finder.findRequiredView(source, R.id.payment_actionbar_layout, "field 'actionBar'");
        target.actionBar = finder.castView(view, R.id.payment_actionbar_layout, "field 'actionBar'");
        view = finder.findRequiredView(source, R.id.payment_layout, "field 'paymentLayout'");
        target.paymentLayout = finder.castView(view, R.id.payment_layout, "field 'paymentLayout'");
        // The description names both the field and the handler because this single lookup feeds
        // both.
        view = finder.findRequiredView(source, R.id.payment_card, "field 'creditCardEt' and method 'onCardNumberChanged'");
        target.creditCardEt = finder.castView(view, R.id.payment_card, "field 'creditCardEt'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(
                CharSequence p0,
                int p1,
                int p2,
                int p3
            ) {
            }
            @Override public void beforeTextChanged(
                CharSequence p0,
                int p1,
                int p2,
                int p3
            ) {
            }
            @Override public void afterTextChanged(
                Editable p0
            ) {
                // The handler ignores the Editable passed in and re-reads creditCardEt itself,
                // reaching it through the captured final target.
                target.onCardNumberChanged();
            }
        });
        // Same pattern as the card field: the CVV handler re-reads cvvEt after each edit.
        view = finder.findRequiredView(source, R.id.payment_cvv, "field 'cvvEt' and method 'onCvvNumberChanged'");
        target.cvvEt = finder.castView(view, R.id.payment_cvv, "field 'cvvEt'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(
                CharSequence p0,
                int p1,
                int p2,
                int p3
            ) {
            }
            @Override public void beforeTextChanged(
                CharSequence p0,
                int p1,
                int p2,
                int p3
            ) {
            }
            @Override public void afterTextChanged(
                Editable p0
            ) {
                target.onCvvNumberChanged();
            }
        });
        // Same pattern again for the zip field, calling onZipCodeChanged after each edit.
        view = finder.findRequiredView(source, R.id.payment_zip, "field 'zipEt' and method 'onZipCodeChanged'");
        target.zipEt = finder.castView(view, R.id.payment_zip, "field 'zipEt'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(
                CharSequence p0,
                int p1,
                int p2,
                int p3
            ) {
            }
            @Override public void beforeTextChanged(
                CharSequence p0,
                int p1,
                int p2,
                int p3
            ) {
            }
            @Override public void afterTextChanged(
                Editable p0
            ) {
                target.onZipCodeChanged();
            }
        });
        // The expiry field gets a click listener instead of a text watcher; its text is filled in
        // by the activity's year picker.
        view = finder.findRequiredView(source, R.id.payment_exp, "field 'expEt' and method 'onExpDateClick'");
        target.expEt = finder.castView(view, R.id.payment_exp, "field 'expEt'");
        // DebouncingOnClickListener collapses rapid repeated taps, so onExpDateClick is not
        // started twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                target.onExpDateClick();
            }
        });
        view = finder.findRequiredView(source, R.id.payment_save, "field 'saveButton' and method 'onSaveClick'");
        target.saveButton = finder.castView(view, R.id.payment_save, "field 'saveButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                target.onSaveClick();
            }
        });
        view = finder.findRequiredView(source, R.id.payment_terms, "field 'termsButton' and method 'onTermsClick'");
        target.termsButton = finder.castView(view, R.id.payment_terms, "field 'termsButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                target.onTermsClick();
            }
        });
        // The root layout is clickable as well, so taps outside the inputs reach onRootClick.
        view = finder.findRequiredView(source, R.id.payment_root, "field 'rootLayout' and method 'onRootClick'");
        target.rootLayout = finder.castView(view, R.id.payment_root, "field 'rootLayout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                target.onRootClick();
            }
        });
        view = finder.findRequiredView(source, R.id.payment_month_layout, "field 'monthLayout'");
        target.monthLayout = finder.castView(view, R.id.payment_month_layout, "field 'monthLayout'");
        view = finder.findRequiredView(source, R.id.payment_year_layout, "field 'yearLayout'");
        target.yearLayout = finder.castView(view, R.id.payment_year_layout, "field 'yearLayout'");
        view = finder.findRequiredView(source, R.id.payment_month_listview, "field 'monthListView'");
        target.monthListView = finder.castView(view, R.id.payment_month_listview, "field 'monthListView'");
        view = finder.findRequiredView(source, R.id.payment_year_listview, "field 'yearListView'");
        target.yearListView = finder.castView(view, R.id.payment_year_listview, "field 'yearListView'");
        // This view is bound for its method only, so it has no target field and nothing to clear
        // in unbind.
        view = finder.findRequiredView(source, R.id.payment_cancel_button, "method 'onCancelClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                target.onCancelClick();
            }
        });
        view = finder.findRequiredView(source, R.id.payment_cancel_year_button, "method 'onCancelYearClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                target.onCancelYearClick();
            }
        });
        // The back icon uses the shared action bar id rather than a payment-specific one.
        view = finder.findRequiredView(source, R.id.actionbar_left_icon, "method 'onBackClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                target.onBackClick();
            }
        });
    }

    /**
     * Nulls exactly the fourteen fields bind assigned. Listeners attached in bind are not removed
     * here.
     */
    @Override public void unbind(T target) {
        target.actionBarTitle = null;
        target.actionBar = null;
        target.paymentLayout = null;
        target.creditCardEt = null;
        target.cvvEt = null;
        target.zipEt = null;
        target.expEt = null;
        target.saveButton = null;
        target.termsButton = null;
        target.rootLayout = null;
        target.monthLayout = null;
        target.yearLayout = null;
        target.monthListView = null;
        target.yearListView = null;
    }
}
