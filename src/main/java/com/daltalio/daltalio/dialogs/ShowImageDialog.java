/*
 * Full-width dialog that shows a bitmap, with an optional button that rotates it 90° on each tap.
 * Tapping the image closes the dialog. The constructor sizes the window to the display below the
 * status bar. The show factory sets the image, hides the rotate button and displays the dialog. A
 * caller can call setSpinImageButton(true) afterwards.
 */
package com.daltalio.daltalio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;

public class ShowImageDialog extends Dialog {

    @Bind(R.id.dialog_show_image_imageview) ImageView imageView;
    @Bind(R.id.dialog_show_image_spin_button_tap_area) RelativeLayout spinButton;

    private Bitmap image;

    public ShowImageDialog(Context context) {
        super(context);

        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show_image);
        // Removes the window background so only the layout's own content is drawn.
        getWindow().setBackgroundDrawable(null);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The height is the display height minus the status bar. For example, 1920 − 72 = 1848
        // pixels, with the window placed at 0,0 and no margins.
        lp.width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int statusbarHeight = getContext().getResources().getDimensionPixelSize(getContext().getResources().getIdentifier("status_bar_height", "dimen", "android"));
        lp.height = getWindow().getWindowManager().getDefaultDisplay().getHeight() - statusbarHeight;
        lp.x = 0;
        lp.y = 0;
        lp.horizontalMargin = 0f;
        lp.verticalMargin = 0f;
        getWindow().setAttributes(lp);

        // Bound after the window setup, and before setImage or setSpinImageButton, which use the
        // fields.
        ButterKnife.bind(this);
    }

    /**
     * Null is ignored and leaves any earlier image in place.
     */
    public void setImage(Bitmap bitmap){
        if (bitmap != null) {
            image = Bitmap.createBitmap(bitmap);
            imageView.setImageBitmap(image);
        }
    }

    public void setSpinImageButton(boolean shouldSpin){
        if (shouldSpin){
            spinButton.setVisibility(View.VISIBLE);
        } else {
            spinButton.setVisibility(View.GONE);
        }
    }

    /**
     * Relies on image having been set to a non-null bitmap. Each tap rotates the current image by
     * 90°, so a 400×300 image becomes 300×400, and four taps bring back the starting orientation.
     */
    @OnClick(R.id.dialog_show_image_spin_button_tap_area) protected void onSpinButtonClick(){
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);

        imageView.setImageBitmap(image);
    }

    @OnClick(R.id.dialog_show_image_imageview) protected void onImageClick(){
        dismiss();
    }

    /**
     * If show() throws, the error is logged and the dialog is still returned, unshown.
     */
    public static ShowImageDialog show(Context context, Bitmap bitmap){
        ShowImageDialog dialog = new ShowImageDialog(context);
        dialog.setImage(bitmap);
        dialog.setSpinImageButton(false);
        try {
            dialog.show();
        } catch (Exception e) {
            Log.e("ShowImageDialog", "Activity Finished: " + e.getMessage());
        }
        return dialog;
    }
}
