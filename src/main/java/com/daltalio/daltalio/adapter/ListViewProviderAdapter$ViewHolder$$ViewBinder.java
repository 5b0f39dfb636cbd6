package com.daltalio.daltalio.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daltalio.daltalio.R;

import org.lucasr.twowayview.TwoWayView;

public class ListViewProviderAdapter$ViewHolder$$ViewBinder<T extends com.daltalio.daltalio.adapter.ListViewProviderAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.listitem_provider_list_view_name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.listitem_provider_list_view_name, "field 'name'");
    view = (View) finder.findRequiredView(source, R.id.listitem_provider_list_view_distance, "field 'distance'");
    target.distance = (TextView) finder.castView(view, R.id.listitem_provider_list_view_distance, "field 'distance'");
    view = (View) finder.findRequiredView(source, R.id.listitem_provider_list_view_price, "field 'price'");
    target.price = (TextView) finder.castView(view, R.id.listitem_provider_list_view_price, "field 'price'");
    view = (View) finder.findRequiredView(source, R.id.listitem_provider_list_view_headline, "field 'headline'");
    target.headline = (TextView) finder.castView(view, R.id.listitem_provider_list_view_headline, "field 'headline'");
    view = (View) finder.findRequiredView(source, R.id.listitem_provider_list_view_separator, "field 'separator'");
    // The field is declared as a plain View, so no cast is needed.
    target.separator = view;
    view = (View) finder.findRequiredView(source, R.id.listitem_provider_list_view_gallery, "field 'gallery'");
    target.gallery = (TwoWayView) finder.castView(view, R.id.listitem_provider_list_view_gallery, "field 'gallery'");
    view = (View) finder.findRequiredView(source, R.id.listitem_provider_list_view_services_layout, "field 'services'");
    target.services = (LinearLayout) finder.castView(view, R.id.listitem_provider_list_view_services_layout, "field 'services'");
    view = (View) finder.findRequiredView(source, R.id.listitem_provider_list_view_profile_picture, "field 'profilePicture'");
    target.profilePicture = (ImageView) finder.castView(view, R.id.listitem_provider_list_view_profile_picture, "field 'profilePicture'");
    view = (View) finder.findRequiredView(source, R.id.listitem_provider_list_view_rating, "field 'rating'");
    target.rating = (ImageView) finder.castView(view, R.id.listitem_provider_list_view_rating, "field 'rating'");
  }

  /**
   * Drops the view references so the holder no longer keeps them.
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
