/*
 * Lets the user pick a gallery image or take a camera photo, crop it, and upload the crop as the
 * profile picture. The choose and take buttons ask for any missing permissions and then launch the
 * gallery or camera. onActivityResult slides the crop panel into view and loads the image. The
 * finalize button's text is the flow's state: with profile_pic_ok a click confirms the crop, shows
 * it and saves a JPEG copy, and with profile_pic_finalize a click uploads the crop and opens
 * TabBarActivity. The crop panel's vertical position tells onBackPressed whether a crop is open,
 * and mImageUri carries the camera target from takePicture to grabImage across recreation.
 */
package com.daltalio.daltalio.activities.profile;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.isseiaoki.simplecropview.CropImageView;
import com.squareup.picasso.Picasso;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.activities.appstart.JoinActivity;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.utils.CircleTransform;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfilePictureActivity extends EasyContextActivity {

    @Bind(R.id.actionbar_title)
    TextView actionBarText;
    @Bind(R.id.crop_layout)
    RelativeLayout cropLayout;
    @Bind(R.id.profile_pic_cropImageView)
    CropImageView cropImageView;
    @Bind(R.id.profile_pic)
    ImageView profilePicture;
    @Bind(R.id.finalize_button)
    Button finalizeButton;
    @Bind(R.id.choose_picture)
    Button chooseButton;
    @Bind(R.id.take_picture)
    Button takeButton;

    /**
     * Same object as this, kept so the anonymous Runnable and RequestListener can pass the
     * activity as a Context.
     */
    private Context mContext;
    /**
     * File URI that the camera is told to write to; it is set before each capture and read back in
     * grabImage.
     */
    private Uri mImageUri;
    /**
     * Holds the JPEG copy of the last confirmed crop, or null when the file could not be created.
     */
    private File pictureFile;
    /**
     * Request codes: 0 is the gallery pick, 3 its storage permissions (0 is
     * EasyContextActivity's location request), 1 the camera (permission and capture), 2 the
     * write-storage permission. onRequestPermissionsResult and onActivityResult rely on these
     * numbers.
     */
    final String PERMISSION_CAMERA = "android.permission.CAMERA";
    final String PERMISSION_READ_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    final String PERMISSION_WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_picture);
        mContext = this;
        // Must run after setContentView so the views exist, and before any bound field is used
        // below.
        ButterKnife.bind(this);
        // The camera may outlive this activity; its photo is read back from this URI.
        if (savedInstanceState != null) mImageUri = savedInstanceState.getParcelable("image_uri");

        actionBarText.setText(R.string.profile_pic_title);

        // The finalize button is left out, so only the two source buttons get the touch animation.
        ViewUtils.setTouchAnimation(new View[]{chooseButton, takeButton});

        try {
            // Picasso reads the picture off the main thread. Any failure, including a missing or
            // malformed URL, leaves the default image.
            Picasso.with(mContext).load(Preferences.getStringPreference("keyPictureUrl", mContext)).noPlaceholder().into(profilePicture);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Finalize stays disabled until an image has been loaded into the crop view.
        disableFinalizeButton();

        //Hides the crop layout
        cropLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted because the panel's height is still 0 before the first layout pass.
                // Moving it down by its height plus the button's height hides it, for example 400
                // + 120 = 520 px, and duration 0 makes the move instant.
                cropLayout.animate().translationY(cropLayout.getHeight() + finalizeButton.getHeight()).setDuration(0).start();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a camera result that arrives after the activity was recreated
        // still finds its file.
        outState.putParcelable("image_uri", mImageUri);
    }

    @OnClick(R.id.choose_picture)
    protected void onChoosePictureClick() {
        // Any new selection invalidates the state shown on the button until a new result arrives.
        disableFinalizeButton();

        // If permission is missing, the picker is started from onRequestPermissionsResult with
        // code 3. Write is asked for too: the confirmed crop is saved to public storage.
        if (!Utils.isPermissionGranted(this, PERMISSION_READ_STORAGE) || !Utils.isPermissionGranted(this, PERMISSION_WRITE_STORAGE))
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION_READ_STORAGE, PERMISSION_WRITE_STORAGE}, 3);
        else {
            // The picker returns a content URI in data.getData(), which is handled under request
            // code 0 in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 0);
        }
    }

    @OnClick(R.id.take_picture)
    protected void onTakePictureClick() {
        disableFinalizeButton();

        // Camera permission is checked first, and takePicture then checks write permission, so a
        // first capture can take two prompts: code 1, then code 2.
        if (!Utils.isPermissionGranted(this, PERMISSION_CAMERA))
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION_CAMERA}, 1);
        else
            takePicture();
    }


    private void takePicture() {
        // Write permission is needed because the photo file is created in the public Pictures
        // directory.
        if (Utils.isPermissionGranted(this, PERMISSION_WRITE_STORAGE)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photo = createPhotoFile();
            if (photo == null) {
                Utils.showLongToast(mContext, "Something went wrong. Choose your picture again, please!");
                return;
            }
            // The URI is stored before launch because the camera's result intent is not read for
            // the image; grabImage reloads it from this URI.
            mImageUri = Uri.fromFile(photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            startActivityForResult(intent, 1);
        } else
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION_WRITE_STORAGE}, 2);

    }

    private void grabImage(ImageView imageView) {
        // Tells observers of mImageUri that its content changed before the bitmap is read from it.
        this.getContentResolver().notifyChange(mImageUri, null);
        ContentResolver cr = this.getContentResolver();
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, mImageUri);
            // The rotation uses the file path of the file URI. Any failure in reading or rotating
            // leaves the view's previous image and is only printed.
            Bitmap rotatedBitmap = CircleTransform.getRotatedBitmap(bitmap, mImageUri.getPath());

            imageView.setImageBitmap(rotatedBitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File createPhotoFile() {
        // Returns null when the directory is unusable or the file cannot be created, and callers
        // toast instead of going on.
        File file = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // createTempFile creates an empty file named daltalio_ plus a yyyyMMdd_HHmmss stamp, a
            // random number and .jpg, so two calls in the same second still give different files.
            file = File.createTempFile("daltalio_" + timeStamp, ".jpg", directory);

        } catch (Exception e) {
            Log.e("create photo file", String.valueOf(e.getMessage()));
        }
        return file;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked (for code 3, read). A denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            switch (requestCode) {
                case 3:
                    Intent choose = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(choose, 0);
                    break;
                case 1:
                    // Re-enters takePicture, which may still need write permission and then asks
                    // again with code 2.
                    takePicture();
                    break;
                case 2:
                    // Same as takePicture's capture branch, minus the write check, since this
                    // grant has just been reported.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File photo = createPhotoFile();
                    if (photo == null) {
                        Utils.showLongToast(mContext, "Something went wrong. Choose your picture again, please!");
                        break;
                    }
                    mImageUri = Uri.fromFile(photo);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                    startActivityForResult(intent, 1);
                    break;
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Shows the crop layout
        cropLayout.animate().translationY(0).setDuration(0).start();
        finalizeButton.setText(getString(R.string.profile_pic_ok));

        enableFinalizeButton();

        if (requestCode == 0 && resultCode == RESULT_OK) {
            //Choose picture selected
            Uri selectedImage = data.getData();
            // The DATA column holds the file path, which is passed with the URI to
            // Utils.decodePicture. It stays null when the query returns no cursor.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String picturePath = null;
            if (cursor != null) {
                // Only the first row is read; the pick returns a single image. A provider without
                // the row or the path column gives no path.
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex >= 0) picturePath = cursor.getString(columnIndex);
                cursor.close();
            }
            try {
                // On IOException the panel stays open with the button enabled, showing whatever
                // the crop view held before.
                cropImageView.setImageBitmap(Utils.decodePicture(mContext, selectedImage, picturePath));
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            //Take picture selected
            grabImage(cropImageView);
        } else {
            // Covers cancelled or failed gallery and camera results and any other request code,
            // restoring the closed state set in onCreate.
            cropLayout.animate().translationY(cropLayout.getHeight() + finalizeButton.getHeight()).setDuration(0).start();
            finalizeButton.setText(getString(R.string.profile_pic_finalize));
            disableFinalizeButton();
        }

    }

    /**
     * Blue and enabled is the only state in which finalize accepts clicks, and
     * disableFinalizeButton switches back to grey.
     */
    private void enableFinalizeButton() {
        finalizeButton.setEnabled(true);
        finalizeButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.daltalio_blue));
    }

    private void disableFinalizeButton() {
        finalizeButton.setEnabled(false);
        finalizeButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.daltalio_grey));
    }

    @OnClick(R.id.finalize_button)
    protected void onFinalizeClick() {

        // Compared against the string resources, so the button's text must be set only through
        // profile_pic_ok and profile_pic_finalize for this branch choice to hold.
        String buttonState = finalizeButton.getText().toString();
        // While a crop is pending, confirms it. Once the text is switched to finalize, a click
        // uploads the confirmed crop.
        if (buttonState.equals(getString(R.string.profile_pic_ok))) {
            // The preview shows the crop immediately, even when saving the copy below fails.
            profilePicture.setImageBitmap(cropImageView.getCroppedBitmap());
            finalizeButton.setText(getString(R.string.profile_pic_finalize));
            cropLayout.animate().translationY(cropLayout.getHeight() + finalizeButton.getHeight()).setDuration(300).start();


            //Save in device a copy of the cropped bitmap
            try {
                pictureFile = createPhotoFile();
                if (pictureFile != null) {
                    FileOutputStream fileOutputStream = new FileOutputStream(pictureFile);
                    // The crop is written as a JPEG at quality 100 into the new file.
                    cropImageView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.close();
                } else
                    Utils.showLongToast(mContext, "Something went wrong. Choose your picture again, please!");

            } catch (Exception e) {
                // A save failure is only logged, and the flow still moves on to the finalize
                // state.
                Log.e(getClass().getName(), String.valueOf(e.getMessage()));
            }
        } else {
            // The confirmed crop is uploaded as the profile picture, then the app opens.
            showLoadingDialog();
            // Uploads the crop taken from the crop view at click time, not the saved file.
            UsersAPI.setUserProfileImage(mContext, cropImageView.getCroppedBitmap(), new RequestListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    dismissLoadingDialog();
                    // NEW_TASK with CLEAR_TASK removes the sign-up screens from the back stack, so
                    // back cannot return here.
                    startActivity(new Intent(mContext, TabBarActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
                    finish();
                }

                @Override
                public void onSuccess(JSONArray jsonArray) {
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    // On failure the user stays on this screen in the finalize state and can click
                    // again to retry.
                    dismissLoadingDialog();
                    Utils.showDefaultAlertDialog(mContext);
                }
            });
        }
    }

    @OnClick(R.id.actionbar_left_icon)
    protected void onBackClick() {
        // The action bar's back icon behaves exactly like the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A Y of 0 is taken to mean the crop panel is open, which holds when its layout top is 0
        // and its translation has been reset by onActivityResult.
        if (cropLayout.getY() == 0) {
            // Closing the panel discards the pending crop the same way a cancelled result does.
            finalizeButton.setText(getString(R.string.profile_pic_finalize));
            cropLayout.animate().translationY(cropLayout.getHeight() + finalizeButton.getHeight()).setDuration(300).start();
            disableFinalizeButton();
        } else {
            // With no crop open, back leaves for JoinActivity and finishes this screen.
            startActivity(new Intent(mContext, JoinActivity.class));
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
            finish();
        }
    }
}
