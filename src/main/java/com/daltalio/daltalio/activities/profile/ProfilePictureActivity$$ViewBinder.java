/*
 * Connects a ProfilePictureActivity to its views. bind finds each view by id in the source and
 * stores it in the matching activity field. It gives the finalize, choose, take and back-icon
 * views click listeners that call the activity's handlers. unbind nulls the seven view fields but
 * leaves the listeners on the views, so it is meant to follow a bind on the same target.
 */
package com.daltalio.daltalio.activities.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

public class ProfilePictureActivity$$ViewBinder<T extends ProfilePictureActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source, and the quoted description
    // names the field or method in that error, so a layout without one of these ids stops binding
    // here.
    view = finder.findRequiredView(source, R.id.actionbar_title, "field 'actionBarText'");
    target.actionBarText = finder.castView(view, R.id.actionbar_title, "field 'actionBarText'");
    view = finder.findRequiredView(source, R.id.crop_layout, "field 'cropLayout'");
    target.cropLayout = finder.castView(view, R.id.crop_layout, "field 'cropLayout'");
    view = finder.findRequiredView(source, R.id.profile_pic_cropImageView, "field 'cropImageView'");
    target.cropImageView = finder.castView(view, R.id.profile_pic_cropImageView, "field 'cropImageView'");
    view = finder.findRequiredView(source, R.id.profile_pic, "field 'profilePicture'");
    target.profilePicture = finder.castView(view, R.id.profile_pic, "field 'profilePicture'");
    // One lookup serves both the field and the click handler, so the same view is cast into
    // finalizeButton and also receives the listener below.
    view = finder.findRequiredView(source, R.id.finalize_button, "field 'finalizeButton' and method 'onFinalizeClick'");
    target.finalizeButton = finder.castView(view, R.id.finalize_button, "field 'finalizeButton'");
    // DebouncingOnClickListener drops further clicks until the current one has been handled, so
    // quick repeated taps do not call onFinalizeClick several times at once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onFinalizeClick();
        }
      });
    view = finder.findRequiredView(source, R.id.choose_picture, "field 'chooseButton' and method 'onChoosePictureClick'");
    target.chooseButton = finder.castView(view, R.id.choose_picture, "field 'chooseButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onChoosePictureClick();
        }
      });
    view = finder.findRequiredView(source, R.id.take_picture, "field 'takeButton' and method 'onTakePictureClick'");
    target.takeButton = finder.castView(view, R.id.take_picture, "field 'takeButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onTakePictureClick();
        }
      });
    // The back icon is bound only to a handler, with no field, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.actionbar_left_icon, "method 'onBackClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onBackClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.actionBarText = null;
    target.cropLayout = null;
    target.cropImageView = null;
    target.profilePicture = null;
    target.finalizeButton = null;
    target.chooseButton = null;
    target.takeButton = null;
  }
}
