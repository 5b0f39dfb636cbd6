/*
 * Connects the booked services fragment's container layout and total price text to its fields, and
 * fails when either id is missing from the view. unbind sets both fields back to null.
 */
package com.daltalio.daltalio.fragments.order;

import android.view.View;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class BookedServicesFragment$$ViewBinder<T extends com.daltalio.daltalio.fragments.order.BookedServicesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.booked_services_list, "field 'bookedServicesList'");
    target.bookedServicesList = finder.castView(view, R.id.booked_services_list, "field 'bookedServicesList'");
    view = finder.findRequiredView(source, R.id.booked_services_total_price, "field 'bookedServicesTotalPrice'");
    target.bookedServicesTotalPrice = finder.castView(view, R.id.booked_services_total_price, "field 'bookedServicesTotalPrice'");
  }

  @Override public void unbind(T target) {
    target.bookedServicesList = null;
    target.bookedServicesTotalPrice = null;
  }
}
