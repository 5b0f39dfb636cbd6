/*
 * Connects ReviewActivity's layout to its fields and click handlers. bind finds each view by id in
 * the source, casts it to the field's type, stores it on the target, and for clickable views
 * attaches a listener that calls the matching activity method. unbind clears the same twenty
 * fields so the activity stops referencing its views; the click listeners stay on the views
 * themselves. bind has to run after the layout is inflated, because every lookup is required.
 */
package com.daltalio.daltalio.activities.order;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

/**
 * T is bound to ReviewActivity so the field assignments and handler calls type-check for the
 * activity or any subclass of it.
 */
public class ReviewActivity$$ViewBinder<T extends ReviewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * finder decides how ids are searched for in source; target is final so the anonymous listeners
   * below can capture it and call its handlers later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One View variable is reused for every lookup, and each setOnClickListener acts on the view
    // found just before it, so each lookup must stay paired with its listener in this order.
    View view;
    // findRequiredView throws with the quoted description when the id is absent, so a layout
    // missing any of these ids stops binding at that point and leaves later fields unset.
    view = finder.findRequiredView(source, R.id.reviews_headline, "field 'headline'");
    // castView casts to the declared field type and fails with the quoted description if the view
    // belongs to another class, so a layout change must keep the view types matching the fields.
    target.headline = finder.castView(view, R.id.reviews_headline, "field 'headline'");
    view = finder.findRequiredView(source, R.id.reviews_picture_button, "field 'takePictureButton' and method 'onPictureButtonClick'");
    target.takePictureButton = finder.castView(view, R.id.reviews_picture_button, "field 'takePictureButton'");
    // The debouncing listener filters rapid repeated taps before forwarding a click to the
    // activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPictureButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.facebook_image, "field 'facebookBtn' and method 'onFacebookShareButtonClick'");
    target.facebookBtn = finder.castView(view, R.id.facebook_image, "field 'facebookBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFacebookShareButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.twitter_image, "field 'twitterBtn' and method 'onTwitterShareButtonClick'");
    target.twitterBtn = finder.castView(view, R.id.twitter_image, "field 'twitterBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTwitterShareButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.instagram_image, "field 'instagramBtn' and method 'onInstagramShareButtonClick'");
    target.instagramBtn = finder.castView(view, R.id.instagram_image, "field 'instagramBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onInstagramShareButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.reviews_submit, "field 'submitBtn' and method 'onSubmitClick'");
    target.submitBtn = finder.castView(view, R.id.reviews_submit, "field 'submitBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
    view = finder.findRequiredView(source, R.id.reviews_describe_et, "field 'describeEt'");
    target.describeEt = finder.castView(view, R.id.reviews_describe_et, "field 'describeEt'");
    view = finder.findRequiredView(source, R.id.reviews_vibes_rating, "field 'vibesRating'");
    target.vibesRating = finder.castView(view, R.id.reviews_vibes_rating, "field 'vibesRating'");
    view = finder.findRequiredView(source, R.id.reviews_ontime_rating, "field 'onTimeRating'");
    target.onTimeRating = finder.castView(view, R.id.reviews_ontime_rating, "field 'onTimeRating'");
    view = finder.findRequiredView(source, R.id.reviews_quality_rating, "field 'qualityRating'");
    target.qualityRating = finder.castView(view, R.id.reviews_quality_rating, "field 'qualityRating'");
    // The review picture is both a field and a click target; its handler opens the enlarged image.
    view = finder.findRequiredView(source, R.id.reviews_picture, "field 'picture' and method 'onReviewPictureClick'");
    target.picture = finder.castView(view, R.id.reviews_picture, "field 'picture'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReviewPictureClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_pic_cropImageView, "field 'cropImageView'");
    target.cropImageView = finder.castView(view, R.id.profile_pic_cropImageView, "field 'cropImageView'");
    view = finder.findRequiredView(source, R.id.crop_layout, "field 'cropLayout'");
    target.cropLayout = finder.castView(view, R.id.crop_layout, "field 'cropLayout'");
    view = finder.findRequiredView(source, R.id.share_dialog, "field 'shareDialog'");
    target.shareDialog = finder.castView(view, R.id.share_dialog, "field 'shareDialog'");
    view = finder.findRequiredView(source, R.id.share_alert_title, "field 'shareTitle'");
    target.shareTitle = finder.castView(view, R.id.share_alert_title, "field 'shareTitle'");
    view = finder.findRequiredView(source, R.id.share_alert_message, "field 'shareEt'");
    target.shareEt = finder.castView(view, R.id.share_alert_message, "field 'shareEt'");
    view = finder.findRequiredView(source, R.id.share_alert_picture, "field 'sharePicture'");
    target.sharePicture = finder.castView(view, R.id.share_alert_picture, "field 'sharePicture'");
    view = finder.findRequiredView(source, R.id.share_alert_bg, "field 'shareBg' and method 'onBgClick'");
    // The shareBg field is declared as a plain View, so the found view is stored without a cast.
    target.shareBg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBgClick();
      }
    });
    view = finder.findRequiredView(source, R.id.share_alert_button_top, "field 'shareCancle' and method 'onCancelClick'");
    target.shareCancle = finder.castView(view, R.id.share_alert_button_top, "field 'shareCancle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.share_alert_button_bot, "field 'shareSubmit' and method 'onShareClick'");
    target.shareSubmit = finder.castView(view, R.id.share_alert_button_bot, "field 'shareSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShareClick();
      }
    });
  }

  /**
   * Sets every field that bind assigned back to null, so the views can be collected once the
   * target no longer needs them; any handler that touches these fields after this call would hit
   * null.
   */
  @Override public void unbind(T target) {
    target.headline = null;
    target.takePictureButton = null;
    target.facebookBtn = null;
    target.twitterBtn = null;
    target.instagramBtn = null;
    target.submitBtn = null;
    target.describeEt = null;
    target.vibesRating = null;
    target.onTimeRating = null;
    target.qualityRating = null;
    target.picture = null;
    target.cropImageView = null;
    target.cropLayout = null;
    target.shareDialog = null;
    target.shareTitle = null;
    target.shareEt = null;
    target.sharePicture = null;
    target.shareBg = null;
    target.shareCancle = null;
    target.shareSubmit = null;
  }
}
