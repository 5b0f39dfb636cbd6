/*
 * Connects ChangePictureActivity's view fields and click handlers to its inflated layout. bind
 * looks up each view by id in source and casts it into the matching target field. For the four
 * clickable ids it also sets a listener that forwards to the target's handler method, and unbind
 * later clears the seven fields. bind must run before the activity touches any of these fields,
 * which is why onCreate calls ButterKnife.bind right after setContentView.
 */
package com.daltalio.daltalio.activities.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltalio.daltalio.R;

// Generated code from Butter Knife. Do not modify!
public class ChangePictureActivity$$ViewBinder<T extends com.daltalio.daltalio.activities.settings.ChangePictureActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is a required one, and the quoted text names the field or method it serves, so a
   * missing or wrongly typed view can be reported by name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionbar_title, "field 'actionBarText'");
    target.actionBarText = finder.castView(view, R.id.actionbar_title, "field 'actionBarText'");
    view = finder.findRequiredView(source, R.id.crop_layout, "field 'cropLayout'");
    target.cropLayout = finder.castView(view, R.id.crop_layout, "field 'cropLayout'");
    view = finder.findRequiredView(source, R.id.change_pic_crop_layout, "field 'cropImageView'");
    target.cropImageView = finder.castView(view, R.id.change_pic_crop_layout, "field 'cropImageView'");
    view = finder.findRequiredView(source, R.id.change_pic, "field 'profilePicture'");
    target.profilePicture = finder.castView(view, R.id.change_pic, "field 'profilePicture'");
    view = finder.findRequiredView(source, R.id.change_pic_submit, "field 'finalizeButton' and method 'onFinalizeClick'");
    target.finalizeButton = finder.castView(view, R.id.change_pic_submit, "field 'finalizeButton'");
    // DebouncingOnClickListener drops further clicks until the main thread has moved past the
    // first one, so a fast double tap calls onFinalizeClick once; the clicked View argument is
    // ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onFinalizeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.change_pic_choose, "field 'chooseButton' and method 'onChoosePictureClick'");
    target.chooseButton = finder.castView(view, R.id.change_pic_choose, "field 'chooseButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onChoosePictureClick();
      }
    });
    view = finder.findRequiredView(source, R.id.change_pic_take, "field 'takeButton' and method 'onTakePictureClick'");
    target.takeButton = finder.castView(view, R.id.change_pic_take, "field 'takeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onTakePictureClick();
      }
    });
    // The back icon gets only a listener and no field, so unbind has nothing to clear for it.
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
   * Only the fields are cleared; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.actionBarText = null;
    target.cropLayout = null;
    target.cropImageView = null;
    target.profilePicture = null;
    target.finalizeButton = null;
    target.chooseButton = null;
    target.takeButton = null;
  }
}
