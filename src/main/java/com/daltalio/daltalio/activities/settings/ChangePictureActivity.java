/*
 * Lets the user load a picture from the gallery or the camera into a crop view that slides up from
 * below the screen. On confirm, it puts the cropped result into the profile ImageView and saves it
 * as a JPEG in the public Pictures directory. Permission request codes 1 (camera), 2 (write for
 * camera) and 3 (gallery) lead through onRequestPermissionsResult back to the same launches.
 * Activity request codes 0 (gallery) and 1 (camera) are handled in onActivityResult. The text of
 * finalizeButton doubles as the mode flag that onFinalizeClick reads, and mImageUri carries the
 * camera's target file from launch to result.
 */
package com.daltalio.daltalio.activities.settings;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.isseiaoki.simplecropview.CropImageView;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.utils.CircleTransform;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChangePictureActivity extends EasyContextActivity {

    final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    final String PERMISSION_READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    final String PERMISSION_WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Bind(R.id.crop_layout)
    RelativeLayout cropLayout;
    @Bind(R.id.change_pic_crop_layout)
    CropImageView cropImageView;
    @Bind(R.id.change_pic)
    ImageView profilePicture;
    @Bind(R.id.change_pic_submit)
    Button finalizeButton;
    @Bind(R.id.change_pic_choose)
    Button chooseButton;
    @Bind(R.id.change_pic_take)
    Button takeButton;
    @Bind(R.id.actionbar_title)
    TextView actionBarText;

    /**
     * Always this activity, kept as a Context for toasts and decoding.
     */
    private Context mContext;
    /**
     * Set just before the camera starts and read in grabImage when it returns; null until then.
     */
    private Uri mImageUri;
    /**
     * The last saved crop file, null until a confirm succeeds in creating one; onFinalizeClick
     * checks it to decide whether to warn.
     */
    private File pictureFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_picture);
        mContext = this;
        ButterKnife.bind(this);
        // The camera may outlive this activity; its photo is read back from this URI.
        if (savedInstanceState != null) mImageUri = savedInstanceState.getParcelable("image_uri");
        actionBarText.setText(R.string.profile_pic_title);
        ViewUtils.setTouchAnimation(chooseButton, takeButton, finalizeButton);
        // Posted so it runs after layout, when getHeight returns real sizes; moving the crop
        // layout down by its own height plus the button's hides it at once. Example: heights of
        // 800 and 120 pixels give a 920 pixel shift.
        cropLayout.post(new Runnable() {
            @Override
            public void run() {
                cropLayout.animate().translationY(cropLayout.getHeight() + finalizeButton.getHeight()).setDuration(0).start();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the camera result can still be read if the activity is recreated while the
        // camera is open.
        outState.putParcelable("image_uri", mImageUri);
    }

    /**
     * Gallery flow uses permission request code 3 (0 is EasyContextActivity's location request)
     * and activity request code 0, which must match the cases in onRequestPermissionsResult and
     * onActivityResult.
     */
    @OnClick(R.id.change_pic_choose)
    protected void onChoosePictureClick() {
        // Write is asked for too: the confirmed crop is saved to public storage.
        if (Utils.isPermissionGranted(this, PERMISSION_READ_STORAGE) && Utils.isPermissionGranted(this, PERMISSION_WRITE_STORAGE)) {
            Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(gallery, 0);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION_READ_STORAGE, PERMISSION_WRITE_STORAGE}, 3);
        }
    }

    @OnClick(R.id.change_pic_take)
    protected void onTakePictureClick() {
        // Taking a photo can need two prompts: camera here under code 1, then write storage inside
        // takePicture under code 2.
        if (Utils.isPermissionGranted(this, PERMISSION_CAMERA)) {
            takePicture();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION_CAMERA}, 1);
        }
    }

    /**
     * Start camera activity in order to take picture
     */
    private void takePicture() {
        if (Utils.isPermissionGranted(this, PERMISSION_WRITE_STORAGE)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photo = createPhotoFile();
            if (photo == null) {
                Utils.showLongToast(mContext, "Something went wrong. Try again, please");
                return;
            }
            // A file URI to the new empty file; the camera writes the photo there instead of
            // returning it in the result intent.
            mImageUri = Uri.fromFile(photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            startActivityForResult(intent, 1);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION_WRITE_STORAGE}, 2);
        }
    }

    /**
     * Grabs image from a publicly available picture folder
     *
     * @param imageView ImageView to hold the picture
     */
    private void grabImage(ImageView imageView) {
        // Notifies observers of the URI before reading it back through the same resolver.
        this.getContentResolver().notifyChange(mImageUri, null);
        ContentResolver cr = this.getContentResolver();
        Bitmap bitmap;

        try {
            // Any failure in decoding or rotating is only printed, so the crop view keeps whatever
            // it showed before.
            bitmap = MediaStore.Images.Media.getBitmap(cr, mImageUri);
            imageView.setImageBitmap(CircleTransform.getRotatedBitmap(bitmap, mImageUri.getPath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a file located in a publicly available directory
     *
     * @return resulting file, or null if this operation failed
     */
    private File createPhotoFile() {

        File photoFile = null;

        try {
            // Gives a prefix like "daltalio_" plus yyyyMMdd_HHmmss. createTempFile inserts
            // generated characters before ".jpg", so two calls in the same second still get
            // distinct names.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Throws if the Pictures directory cannot take the file, which the catch turns into a
            // null return.
            photoFile = File.createTempFile("daltalio_" + timeStamp, ".jpg", storageDir);
        } catch (Exception e) {
            Log.e("create photo file", String.valueOf(e.getMessage()));
        }

        return photoFile;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A request cancelled with no results, or a denied first permission, does nothing. Only
        // the first result is checked; for code 3 that is the read permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 3:
                    Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(gallery, 0);
                    break;
                // Goes back through takePicture, which may still have to ask for write storage
                // under code 2.
                case 1:
                    takePicture();
                    break;
                // Repeats takePicture's launch without checking write again, since the grant for
                // it was just reported.
                case 2:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File photo = createPhotoFile();
                    if (photo == null) {
                        Utils.showLongToast(mContext, "Something went wrong. Try again, please");
                        break;
                    }
                    mImageUri = Uri.fromFile(photo);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                    startActivityForResult(intent, 1);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // The crop layout is shown and the button is switched to its confirm label before the
        // outcome is known. The final else branch undoes both.
        cropLayout.animate().translationY(0).setDuration(0).start();
        finalizeButton.setText(getString(R.string.profile_pic_ok));

        if (requestCode == 0 && resultCode == RESULT_OK) {
            // The gallery returns a content URI; its file path is looked up so decodePicture gets
            // both the URI and the path, which may be null.
            Uri selectedImage = result.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePath, null, null, null);
            String picturePath = null;
            if (cursor != null) {
                // A provider without the row or the path column gives no path.
                int columnIndex = cursor.getColumnIndex(filePath[0]);
                if (cursor.moveToFirst() && columnIndex >= 0) picturePath = cursor.getString(columnIndex);
                cursor.close();
            }
            try {
                cropImageView.setImageBitmap(Utils.decodePicture(mContext, selectedImage, picturePath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // The camera result intent is not used; the photo is read from mImageUri, which
            // onCreate may have restored.
            grabImage(cropImageView);
        } else {
            // Any other case, such as a cancelled pick or a failed capture, hides the crop layout
            // again and restores the label, so onFinalizeClick takes its warning branch.
            cropLayout.animate().translationY(cropLayout.getHeight() + finalizeButton.getHeight()).setDuration(0).start();
            finalizeButton.setText(getString(R.string.change_picture));
        }
    }

    @OnClick(R.id.change_pic_submit)
    protected void onFinalizeClick() {
        // The label reads profile_pic_ok only after onActivityResult has loaded a picture, so this
        // branch runs once per loaded picture.
        if (finalizeButton.getText().toString().equals(getString(R.string.profile_pic_ok))) {
            profilePicture.setImageBitmap(cropImageView.getCroppedBitmap());
            finalizeButton.setText(getString(R.string.change_picture));
            // Slides the crop layout out over 300 ms, while every other hide and show here is
            // instant.
            cropLayout.animate().translationY(cropLayout.getHeight() + finalizeButton.getHeight()).setDuration(300).start();
            // saves the bitmap into a publicly available file
            try {
                // Each confirm creates a new file, so repeated confirms leave several JPEGs
                // behind; quality 100 is the highest JPEG setting.
                pictureFile = createPhotoFile();
                if (pictureFile != null) {
                    FileOutputStream fOut = new FileOutputStream(pictureFile);
                    cropImageView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.close();
                } else {
                    Utils.showLongToast(mContext, "Something went wrong. Choose your picture again, please!");
                }
            } catch (Exception e) {
                Log.e(this.getClass().getName(), String.valueOf(e.getMessage()));
            }
        } else if (pictureFile == null) {
            Utils.showLongToast(mContext, "Something went wrong. Try again, please");
        }
    }

    @OnClick(R.id.actionbar_left_icon)
    protected void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the finishing activity slides out to the right while
        // the previous one comes in from the left.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
        finish();
    }
}
