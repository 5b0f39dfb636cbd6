/*
 * Fills the view fields of a ListViewProviderAdapter.ViewHolder from its row layout and clears
 * them again. bind looks up each of the nine child views by id through the Finder and casts it to
 * the field's type, passing a description such as "field 'name'" for the error message. unbind
 * sets the same nine fields back to null.
 */
package com.daltalio.daltalio.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

public class ListViewProviderAdapter$ViewHolder$$ViewBinder<T extends ListViewProviderAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout missing any of these ids makes binding fail
   * rather than leave a field null. The holder's fields must be non-private and in this package
   * for these direct assignments to compile.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listitem_provider_list_view_name, "field 'name'");
    target.name = finder.castView(view, R.id.listitem_provider_list_view_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.listitem_provider_list_view_distance, "field 'distance'");
    target.distance = finder.castView(view, R.id.listitem_provider_list_view_distance, "field 'distance'");
    view = finder.findRequiredView(source, R.id.listitem_provider_list_view_price, "field 'price'");
    target.price = finder.castView(view, R.id.listitem_provider_list_view_price, "field 'price'");
    view = finder.findRequiredView(source, R.id.listitem_provider_list_view_headline, "field 'headline'");
    target.headline = finder.castView(view, R.id.listitem_provider_list_view_headline, "field 'headline'");
    view = finder.findRequiredView(source, R.id.listitem_provider_list_view_separator, "field 'separator'");
    // The separator field is declared as a plain View, so it takes the found view without a cast.
    target.separator = view;
    view = finder.findRequiredView(source, R.id.listitem_provider_list_view_gallery, "field 'gallery'");
    target.gallery = finder.castView(view, R.id.listitem_provider_list_view_gallery, "field 'gallery'");
    view = finder.findRequiredView(source, R.id.listitem_provider_list_view_services_layout, "field 'services'");
    target.services = finder.castView(view, R.id.listitem_provider_list_view_services_layout, "field 'services'");
    view = finder.findRequiredView(source, R.id.listitem_provider_list_view_profile_picture, "field 'profilePicture'");
    target.profilePicture = finder.castView(view, R.id.listitem_provider_list_view_profile_picture, "field 'profilePicture'");
    view = finder.findRequiredView(source, R.id.listitem_provider_list_view_rating, "field 'rating'");
    target.rating = finder.castView(view, R.id.listitem_provider_list_view_rating, "field 'rating'");
  }

  /**
   * Nulls each field that bind assigned, so the holder no longer references the row's views.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.distance = null;
    target.price = null;
    target.headline = null;
    target.separator = null;
    target.gallery = null;
    target.services = null;
    target.profilePicture = null;
    target.rating = null;
  }
}
