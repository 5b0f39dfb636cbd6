/*
 * onCreateView binds the form, wires its buttons and fills the fields from the stored user. Saving
 * trims the fields and sends them, with the chosen gender, through UsersAPI.updateUserMe; on a
 * valid reply it stores the user and returns to the previous settings screen. A picture passes
 * through steps that only the host activity joins: a permission check or request, the gallery or
 * camera started on the activity, onActivityResult decoding a bitmap into the crop panel, and
 * onCropOkClick uploading the crop. mImageUri carries the camera file from takePicture to
 * onActivityResult, and a visible crop panel means a picture is waiting to be cropped.
 */
package com.daltalio.daltalio.fragments.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.User;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.fragments.SettingsTabFragment;
import com.daltalio.daltalio.utils.CircleTransform;
import com.daltalio.daltalio.utils.CircleTransformUser;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings screen for the profile. Names, e-mail and gender are saved with the API; a picture from
 * the gallery or the camera is cropped and uploaded. TabBarActivity does not hand results to its
 * fragments, so the requests go through the activity with codes it forwards here: 96 and 97 for
 * the gallery and camera results, 98 and 99 for their permissions.
 */
public class EditProfileFragment extends Fragment {

    /**
     * Public so the host activity can tell which results and permission answers belong here;
     * changing a value needs the same change where they are forwarded.
     */
    public static final int REQUEST_GALLERY = 96;
    public static final int REQUEST_CAMERA = 97;
    public static final int REQUEST_PERMISSIONS_GALLERY = 98;
    public static final int REQUEST_PERMISSIONS_CAMERA = 99;

    /**
     * The gallery needs only read access, while the camera also needs write access because the
     * photo is saved to a file in shared storage.
     */
    private static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    private static final String PERMISSION_READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String PERMISSION_WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private ImageView picture;
    private EditText firstName;
    private EditText lastName;
    private EditText email;
    private RadioButton male;
    private RadioButton female;
    /**
     * Shown only by onActivityResult once it has a picture, and hidden again by cancel or OK.
     */
    private View cropLayout;
    private CropImageView cropImageView;

    /**
     * The file the camera writes the photo to.
     */
    private Uri mImageUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        picture = (ImageView) v.findViewById(R.id.edit_profile_picture);
        firstName = (EditText) v.findViewById(R.id.edit_profile_first_name);
        lastName = (EditText) v.findViewById(R.id.edit_profile_last_name);
        email = (EditText) v.findViewById(R.id.edit_profile_email);
        male = (RadioButton) v.findViewById(R.id.edit_profile_male);
        female = (RadioButton) v.findViewById(R.id.edit_profile_female);
        cropLayout = v.findViewById(R.id.edit_profile_crop_layout);
        cropImageView = (CropImageView) v.findViewById(R.id.edit_profile_crop_image);

        ((TextView) v.findViewById(R.id.actionbar_titel_bottom_line)).setText(R.string.settings_edit_profile);

        View backButton = v.findViewById(R.id.actionbar_back_button);
        View chooseButton = v.findViewById(R.id.edit_profile_choose_picture);
        View takeButton = v.findViewById(R.id.edit_profile_take_picture);
        View saveButton = v.findViewById(R.id.edit_profile_save);
        View cropCancelButton = v.findViewById(R.id.edit_profile_crop_cancel);
        View cropOkButton = v.findViewById(R.id.edit_profile_crop_ok);
        ViewUtils.setTouchAnimation(chooseButton, takeButton, saveButton, cropCancelButton, cropOkButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception from the settings navigation is swallowed, so the button then
                    // does nothing.
                    SettingsTabFragment.getInstance().lastScreen();
                } catch (Exception ignored) {}
            }
        });
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChoosePictureClick();
            }
        });
        takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTakePictureClick();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClick();
            }
        });
        cropCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only hides the panel; the shown picture and the stored user stay as they
                // were.
                cropLayout.setVisibility(View.GONE);
            }
        });
        cropOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCropOkClick();
            }
        });

        // Filled from the stored user each time the view is created.
        showUser(Preferences.getCurrentUser(getActivity()));
        return v;
    }

    private void showUser(User user) {
        // Without a stored user the fields keep what the layout defines.
        if (user == null) {
            return;
        }
        firstName.setText(user.getFirst_name());
        lastName.setText(user.getLast_name());
        email.setText(user.getEmail());
        // Sign-up sends its form's label (Male, Female), so the case is not compared.
        male.setChecked(UsersAPI.GENDER_MALE.equalsIgnoreCase(user.getGender()));
        female.setChecked(UsersAPI.GENDER_FEMALE.equalsIgnoreCase(user.getGender()));
        // Picasso throws on an empty path, so only a non-empty URL is loaded.
        if (user.getProfile_pic() != null && user.getProfile_pic().length() > 0) {
            // The placeholder shows until the download finishes, and the picture is drawn as a
            // circle.
            Picasso.with(getActivity())
                    .load(user.getProfile_pic())
                    .placeholder(R.drawable.profile_placeholder)
                    .transform(new CircleTransformUser())
                    .into(picture);
        }
    }

    /**
     * Sends every field in one request, whether changed or not.
     */
    private void onSaveClick() {
        final Context context = getActivity();
        Utils.hideSoftKeyboard(context, email);
        // No gender chosen is sent as an empty one.
        String gender = male.isChecked() ? UsersAPI.GENDER_MALE : female.isChecked() ? UsersAPI.GENDER_FEMALE : "";

        showLoadingDialog();
        // Values are trimmed first, e.g. " Ann " is sent as "Ann".
        UsersAPI.updateUserMe(context, email.getText().toString().trim(), firstName.getText().toString().trim(),
                lastName.getText().toString().trim(), gender, new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                dismissLoadingDialog();
                // The answer is the updated user, which replaces the stored one.
                if (new User(jsonObject).isValid()) {
                    Preferences.setCurrentUser(context, jsonObject);
                    try {
                        // Returns to the previous settings screen only after the new user is
                        // stored.
                        SettingsTabFragment.getInstance().lastScreen();
                    } catch (Exception ignored) {}
                } else {
                    // A reply that isn't a valid user stores nothing and keeps the form open with
                    // its edits.
                    Utils.showDefaultAlertDialog(context);
                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onFailure(int statusCode, String message) {
                dismissLoadingDialog();
                Utils.showDefaultAlertDialog(context);
            }
        });
    }

    private void onChoosePictureClick() {
        // With the permission already held the gallery opens at once; otherwise it opens from
        // onPermissionsResult once access is granted.
        if (Utils.isPermissionGranted(getActivity(), PERMISSION_READ_STORAGE)) {
            choosePicture();
        } else {
            // Requested on the activity, which forwards the answer to onPermissionsResult with
            // code 98.
            ActivityCompat.requestPermissions(getActivity(), new String[]{PERMISSION_READ_STORAGE}, REQUEST_PERMISSIONS_GALLERY);
        }
    }

    private void onTakePictureClick() {
        // Both camera and write access must be held; if either is missing, both are asked for in
        // one request.
        if (Utils.isPermissionGranted(getActivity(), PERMISSION_CAMERA) && Utils.isPermissionGranted(getActivity(), PERMISSION_WRITE_STORAGE)) {
            takePicture();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{PERMISSION_CAMERA, PERMISSION_WRITE_STORAGE}, REQUEST_PERMISSIONS_CAMERA);
        }
    }

    private void choosePicture() {
        // Started on the activity, not the fragment, because a fragment's request codes reach the
        // activity altered; this way the code arrives as 96 and can be forwarded.
        getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
    }

    /**
     * The camera writes the photo to a new file in the public Pictures folder, read back from
     * mImageUri when it returns.
     */
    private void takePicture() {
        try {
            // The timestamp gives the file a readable prefix, and createTempFile adds its own
            // digits so names don't clash.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The empty file exists before the camera starts, and its URI is kept for
            // onActivityResult to read.
            mImageUri = Uri.fromFile(File.createTempFile("daltalio_" + timeStamp, ".jpg", directory));
            getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, mImageUri), REQUEST_CAMERA);
        } catch (Exception e) {
            // Any failure, such as no writable storage or no camera app, is only logged and
            // nothing opens.
            Log.e("EDIT_PROFILE", "cannot take a picture: " + e.getMessage());
        }
    }

    /**
     * Called by TabBarActivity for the requests 98 and 99. Each flow goes on only when all its
     * permissions were granted.
     */
    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result means the request was interrupted, so neither flow goes on.
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            // One denial stops the flow, e.g. camera granted but storage denied leaves the camera
            // closed.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Other codes are ignored, so only 98 and 99 lead anywhere.
        if (requestCode == REQUEST_PERMISSIONS_GALLERY) {
            choosePicture();
        } else if (requestCode == REQUEST_PERMISSIONS_CAMERA) {
            takePicture();
        }
    }

    /**
     * Called by TabBarActivity for the requests 96 and 97: the picture opens in the crop panel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or photo changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            Bitmap bitmap = null;
            // The gallery returns the picked picture's URI in the result intent.
            if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
                bitmap = Utils.decodePicture(getActivity(), data.getData(), null);
            } else if (requestCode == REQUEST_CAMERA && mImageUri != null) {
                // The camera wrote to mImageUri, so the result intent isn't read; the file path is
                // passed instead.
                bitmap = CircleTransform.getRotatedBitmap(mImageUri.getPath());
            }
            // If no bitmap came out, the crop panel stays hidden.
            if (bitmap != null) {
                cropImageView.setImageBitmap(bitmap);
                cropLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // A failed read is only logged, and the panel stays hidden.
            Log.e("EDIT_PROFILE", "cannot read the picture: " + e.getMessage());
        }
    }

    private void onCropOkClick() {
        // The crop is taken before the panel hides, and a null crop ends here without an upload.
        final Bitmap cropped = cropImageView.getCroppedBitmap();
        cropLayout.setVisibility(View.GONE);
        if (cropped == null) {
            return;
        }
        final Context context = getActivity();
        showLoadingDialog();
        // The answer is the user with the new picture, which replaces the stored one.
        UsersAPI.setUserProfileImage(context, cropped, new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                dismissLoadingDialog();
                if (new User(jsonObject).isValid()) {
                    Preferences.setCurrentUser(context, jsonObject);
                }
                // The view shows the cropped bitmap itself instead of reloading the uploaded
                // picture by URL, and does so even when the reply isn't a valid user.
                picture.setImageBitmap(cropped);
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onFailure(int statusCode, String message) {
                dismissLoadingDialog();
                Log.e("EDIT_PROFILE", "picture upload failed: " + statusCode + " " + message);
                // On failure the old picture stays, both in the view and in the stored user.
                Utils.showDefaultAlertDialog(context);
            }
        });
    }

    /**
     * Fails quietly, with no dialog, when the host isn't an EasyContextActivity or the fragment is
     * detached.
     */
    private void showLoadingDialog() {
        try {
            ((EasyContextActivity) getActivity()).showLoadingDialog();
        } catch (Exception ignored) {}
    }

    /**
     * Fails quietly in the same way as showLoadingDialog when there is no suitable host.
     */
    private void dismissLoadingDialog() {
        try {
            ((EasyContextActivity) getActivity()).dismissLoadingDialog();
        } catch (Exception ignored) {}
    }
}
