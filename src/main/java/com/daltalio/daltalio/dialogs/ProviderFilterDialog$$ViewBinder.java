/*
 * Connects ProviderFilterDialog's bound fields to the views in its content and sends taps on the
 * four filter rows and the bottom button to the dialog's handlers. bind looks up every view by
 * resource id, stores it in the matching field, and attaches click listeners. unbind only clears
 * the fields again.
 */
package com.daltalio.daltalio.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class ProviderFilterDialog$$ViewBinder<T extends ProviderFilterDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an error quoting its description string if the id is
   * absent, so every listed view must exist in the dialog's layout. castView converts the found
   * view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.alert_service_icon, "field 'serviceIcon'");
    target.serviceIcon = finder.castView(view, R.id.alert_service_icon, "field 'serviceIcon'");
    view = finder.findRequiredView(source, R.id.alert_service_text, "field 'serviceText'");
    target.serviceText = finder.castView(view, R.id.alert_service_text, "field 'serviceText'");
    view = finder.findRequiredView(source, R.id.alert_price_text, "field 'priceText'");
    target.priceText = finder.castView(view, R.id.alert_price_text, "field 'priceText'");
    view = finder.findRequiredView(source, R.id.alert_prox_text, "field 'proxText'");
    target.proxText = finder.castView(view, R.id.alert_prox_text, "field 'proxText'");
    view = finder.findRequiredView(source, R.id.alert_reviews_text, "field 'reviewsText'");
    target.reviewsText = finder.castView(view, R.id.alert_reviews_text, "field 'reviewsText'");
    // The bottom button fills a field and also gets a click handler, so its description names
    // both.
    view = finder.findRequiredView(source, R.id.alert_button_bot, "field 'refineSearchButton' and method 'onRefineSearchButtonClick'");
    target.refineSearchButton = finder.castView(view, R.id.alert_button_bot, "field 'refineSearchButton'");
    // The debouncing listener drops a second tap that arrives before the first has been handled,
    // so a double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRefineSearchButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.alert_service_layout, "field 'serviceLayout' and method 'onServiceClick'");
    // The row fields are declared as plain View, so no cast is needed before storing them.
    target.serviceLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onServiceClick();
      }
    });
    view = finder.findRequiredView(source, R.id.alert_price_layout, "field 'priceLayout' and method 'onPriceClick'");
    target.priceLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPriceClick();
      }
    });
    view = finder.findRequiredView(source, R.id.alert_prox_layout, "field 'proxLayout' and method 'onProxClick'");
    target.proxLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onProxClick();
      }
    });
    view = finder.findRequiredView(source, R.id.alert_reviews_layout, "field 'reviewsLayout' and method 'onReviewsClick'");
    target.reviewsLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReviewsClick();
      }
    });
  }

  /**
   * Clears only the fields. The click listeners stay on the views, and they still hold the target.
   */
  @Override public void unbind(T target) {
    target.serviceIcon = null;
    target.serviceText = null;
    target.priceText = null;
    target.proxText = null;
    target.reviewsText = null;
    target.refineSearchButton = null;
    target.serviceLayout = null;
    target.priceLayout = null;
    target.proxLayout = null;
    target.reviewsLayout = null;
  }
}
