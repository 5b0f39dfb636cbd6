/*
 * Gathers a customer's review of a finished order and posts it: three star ratings, optional text
 * and an optional cropped photo. The submit button has two roles. While the crop panel is open,
 * its label changes to the finalize text and a press crops the photo; otherwise a press sends the
 * review, and onSubmitClick tells the two apart by the label. A photo goes from the camera button
 * through permission requests and a capture intent to onActivityResult, then into the crop panel,
 * and finally to setReviewPicture. socialType records the last share button pressed so
 * onActivityResult can route results.
 */
package com.daltalio.daltalio.activities.order;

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
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.isseiaoki.simplecropview.CropImageView;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.application.MSLocationActivity;
import com.daltalio.daltalio.dialogs.ShowImageDialog;
import com.daltalio.daltalio.utils.CircleTransform;
import com.daltalio.daltalio.utils.CircleTransformUser;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewActivity extends MSLocationActivity {

    /**
     * ReviewActivity$$ViewBinder fills each of these fields from the layout set in onCreate; every
     * lookup is required, so the layout must contain each id.
     */
    @Bind(R.id.reviews_headline)            TextView headline;
    @Bind(R.id.reviews_picture_button)      TextView takePictureButton;
    @Bind(R.id.facebook_image)              ImageView facebookBtn;
    @Bind(R.id.twitter_image)               ImageView twitterBtn;
    @Bind(R.id.instagram_image)             ImageView instagramBtn;
    @Bind(R.id.reviews_submit)              Button submitBtn;
    @Bind(R.id.reviews_describe_et)         EditText describeEt;
    @Bind(R.id.reviews_vibes_rating)        RatingBar vibesRating;
    @Bind(R.id.reviews_ontime_rating)       RatingBar onTimeRating;
    @Bind(R.id.reviews_quality_rating)      RatingBar qualityRating;
    @Bind(R.id.reviews_picture)             ImageView picture;
    @Bind(R.id.profile_pic_cropImageView)   CropImageView cropImageView;
    @Bind(R.id.crop_layout)                 RelativeLayout cropLayout;
    @Bind(R.id.share_dialog)                RelativeLayout shareDialog;
    @Bind(R.id.share_alert_title)           TextView shareTitle;
    @Bind(R.id.share_alert_message)         EditText shareEt;
    @Bind(R.id.share_alert_picture)         ImageView sharePicture;
    @Bind(R.id.share_alert_bg)              View shareBg;
    @Bind(R.id.share_alert_button_top)      Button shareCancle;
    @Bind(R.id.share_alert_button_bot)      Button shareSubmit;

    private Context mContext;
    private Order mOrder;
    /**
     * The accepted, cropped photo; null means the review is sent without a picture. Only
     * setReviewPicture changes it, and it recycles the old bitmap when the photo is cleared.
     */
    private Bitmap reviewPicture = null;
    /**
     * Absolute path of the file the camera writes into, set by createPhotoFile; the cropped image
     * is later written over it, and clearing the photo deletes it.
     */
    private String currentPicturePath = null;
    /**
     * A file Uri for that same capture file; it is passed to the camera as its output and reused
     * by the Twitter and Instagram shares.
     */
    private Uri mImageUri;
    /**
     * Created only when a Twitter login starts; onActivityResult forwards results to it while
     * socialType is 200.
     */
    private TwitterAuthClient client;
    // 100 = Facebook share, 200 = Twitter share
    private int socialType;
    final String PERMISSION_WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    final String PERMISSION_CAMERA = "android.permission.CAMERA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews);
        mContext = this;
        // Binding has to follow setContentView, because the binder looks views up in the inflated
        // layout, and has to precede init, which uses them at once.
        ButterKnife.bind(this);
        // The camera may outlive this activity; its photo is read back from this path.
        if (savedInstanceState != null) {
            currentPicturePath = savedInstanceState.getString("picture_path");
            mImageUri = savedInstanceState.getParcelable("image_uri");
        }

        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Either value may be null when no capture has started; onCreate reads them back as null
        // in that case.
        outState.putString("picture_path", currentPicturePath);
        outState.putParcelable("image_uri", mImageUri);
    }

    private void init(){
        ViewUtils.setTouchAnimation(new View[]{submitBtn, takePictureButton, vibesRating, onTimeRating,
        qualityRating, facebookBtn, twitterBtn, instagramBtn, shareCancle, shareSubmit, takePictureButton});

        if(getIntent() != null){
            // getSerializableExtra yields null when no "order" extra was passed; the text below
            // then falls back to a generic provider name, and submitting sends nothing.
            mOrder = (Order)getIntent().getSerializableExtra("order");
        }
        if(mOrder != null && mOrder.getProvider() != null){
            headline.setText(String.format(getString(R.string.reviews_headline), mOrder.getProvider().getFirst_name()));
            describeEt.setHint(String.format(getString(R.string.reviews_describe), mOrder.getProvider().getFirst_name()));
        } else {
            headline.setText(String.format(getString(R.string.reviews_headline),getString(R.string.this_provider)));
            describeEt.setHint(String.format(getString(R.string.reviews_describe), getString(R.string.this_provider)));
        }
        // Closes the crop panel with no delay and sets the submit label. If the panel's y is
        // already nonzero, it counts as closed, and nothing changes, including the label.
        showCropLayout(false, true);
        // Submit starts disabled and stays that way until checkRatingState sees all three ratings
        // above zero.
        enableSubmitButton(false);

        // All three bars run the same check; any change, whether from the user or from code,
        // decides again whether submit may be pressed.
        vibesRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                checkRatingState();
            }
        });
        onTimeRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                checkRatingState();
            }
        });
        qualityRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                checkRatingState();
            }
        });
    }

    /**
     * Submit is enabled only when every rating is above 0; for example, 4, 5 and 0 stars keep it
     * grey. The crop state is not checked here, so callers choose when to run this.
     */
    private void checkRatingState(){
        if(vibesRating.getRating() > 0f && onTimeRating.getRating() > 0f && qualityRating.getRating() > 0f){
            enableSubmitButton(true);
        } else {
            enableSubmitButton(false);
        }
    }

    @OnClick(R.id.reviews_picture)
    protected void onReviewPictureClick(){
        // setReviewPicture makes this view visible only while it holds a bitmap, and this shows
        // that bitmap enlarged.
        ShowImageDialog.show(this, reviewPicture);
    }

    /**
     * The capture file lives in the public Pictures directory, so write-storage permission is
     * needed first. Without it, permission is requested with code 2, and
     * onRequestPermissionsResult resumes the capture.
     */
    private void takePicture(){
        if(Utils.isPermissionGranted(this, PERMISSION_WRITE_STORAGE)){
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = createPhotoFile();
            // createPhotoFile returns null when the file could not be made, and a generic alert is
            // shown instead of the camera.
            if (file == null) {
                Utils.showDefaultAlertDialog(this);
                return;
            }
            mImageUri = Uri.fromFile(file);
            // EXTRA_OUTPUT makes the camera write the full image into the file rather than return
            // a thumbnail, so onActivityResult reads the photo from currentPicturePath instead of
            // from the intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            // Request code 0 marks a camera result for onActivityResult.
            startActivityForResult(takePictureIntent, 0);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION_WRITE_STORAGE}, 2);
        }
    }

    @OnClick(R.id.reviews_picture_button)
    protected void onPictureButtonClick(){
        setReviewPicture(null);
        enableSubmitButton(false);
        if(!Utils.isPermissionGranted(this, PERMISSION_CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION_CAMERA}, 1);
        } else {
            takePicture();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because each request asks for a single permission;
        // after a denial nothing happens until the user taps the button again.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            switch(requestCode){
                // With the camera granted, takePicture still checks storage and may ask for it
                // next.
                case 1:
                    takePicture();
                    break;
                // Code 2 is requested only from takePicture, which runs after the camera is
                // granted, so the capture starts directly with the same steps as takePicture.
                case 2:
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = createPhotoFile();
            if (file == null) {
                Utils.showDefaultAlertDialog(this);
                break;
            }
            mImageUri = Uri.fromFile(file);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                    startActivityForResult(takePictureIntent, 0);
                default:
                    break;

            }
        }
    }

    /**
     * Creates an empty .jpg in the public Pictures directory. Its name is "daltalio_" plus a
     * yyyyMMdd_HHmmss stamp, and createTempFile adds a unique suffix so two captures in the same
     * second do not collide.
     */
    private File createPhotoFile(){
        File image = null;
        try{
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);

            image = File.createTempFile(
                    "daltalio_" + timeStamp, ".jpg", storageDir);

            // Set here as a side effect, so any caller that receives a file also has
            // currentPicturePath pointing at it.
            currentPicturePath = image.getAbsolutePath();
        } catch (Exception e){
            // Any failure, such as missing storage or an IO error, is logged and produces a null
            // return.
            Log.e("create photo file", String.valueOf(e.getMessage()));
        }
        return image;
    }

    @OnClick(R.id.reviews_submit)
    protected void onSubmitClick(){
        enableSubmitButton(false);
        // The label works as the mode flag: showCropLayout(true, ...) sets the finalize text, so a
        // press while cropping finalizes the crop instead of sending the review.
        if(submitBtn.getText().toString().equals(getString(R.string.profile_pic_finalize_review))){
            Bitmap cropped = cropImageView.getCroppedBitmap();
            // The image is scaled down only when both sides exceed 1000 px; for example, a 1200 x
            // 900 crop is kept as is.
            if(cropped.getWidth() > 1000 && cropped.getHeight() > 1000){
                cropped = CircleTransformUser.getSizedBitmap(cropped, 1000);
            }
            // This also writes the cropped bitmap over currentPicturePath on a background thread.
            setReviewPicture(cropped);
            showCropLayout(false, false);
            // After a crop, submit is enabled again only when every rating is set.
            checkRatingState();
        } else {
            // With no order, nothing is sent and the button stays disabled from the step above.
            if(mOrder != null){
                showLoadingDialog();
                // Ratings are truncated from float to int, so 3.5 stars would be sent as 3. The
                // text is trimmed, and the picture may be null.
                UsersAPI.sendProviderReview(mContext, mOrder.getId(), (int) onTimeRating.getRating(),
                        (int) vibesRating.getRating(), (int) qualityRating.getRating(),
                        describeEt.getText().toString().trim(), reviewPicture, new RequestListener() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                Log.e("SEND_REVIEW", json.toString());
                                dismissLoadingDialog();
                                // The order is passed on to the finished screen, and this activity
                                // finishes so that Back does not return to the review.
                                startActivity(new Intent(mContext, OrderFinishedActivity.class).putExtra("order", mOrder));
                                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
                                finish();
                            }

                            @Override
                            public void onSuccess(JSONArray json) {
                                // An array reply only hides the loader; submit stays disabled.
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                Log.e("SEND_REVIEW", response + " " + statusCode);
                                dismissLoadingDialog();
                                // Submit is enabled again so the user can retry after the alert.
                                enableSubmitButton(true);
                                Utils.showDefaultAlertDialog(mContext);
                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a camera result, the photo is read back from currentPicturePath (restored in
        // onCreate if the activity was recreated) through getRotatedBitmap. It is capped only when
        // both sides exceed 2000 px before it goes into the crop view.
        if(requestCode == 0 && resultCode == RESULT_OK){
            Bitmap bitmap = CircleTransform.getRotatedBitmap(currentPicturePath);
            if( bitmap.getWidth() > 2000 && bitmap.getHeight() > 2000 ){
                bitmap = CircleTransformUser.getSizedBitmap(bitmap, 2000);
            }

            cropImageView.setImageBitmap(bitmap);
            showCropLayout(true, true);
            // In crop mode the button acts as finalize, so it is enabled whatever the ratings are.
            enableSubmitButton(true);
        } else {
            // A result while socialType is 100 (Facebook) is ignored, and at 200 it goes to the
            // Twitter client. When socialType is neither, a result such as a cancelled capture
            // clears the photo and checks the ratings again.
            if(socialType != 100) {
                if (socialType == 200) {
                    // The auth client needs this result forwarded to complete the login started in
                    // twitterLogin.
                    client.onActivityResult(requestCode, resultCode, data);
                } else {
                    Log.e(getClass().getName(), "Error!");
                    setReviewPicture(null);
                    checkRatingState();
                }
            }
        }
    }

    /**
     * The colour follows the enabled state: blue when the button can be pressed, grey otherwise.
     */
    private void enableSubmitButton(boolean enabled){
        if(enabled){
            submitBtn.setEnabled(true);
            submitBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.daltalio_blue));
        } else {
            submitBtn.setEnabled(false);
            submitBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.daltalio_grey));
        }
    }

    /**
     * The panel counts as open only when its y is exactly 0; closing moves it down by its own
     * height plus the button's, so any nonzero y means closed.
     */
    private boolean isCropLayoutOpen(){
        return cropLayout.getY() == 0;
    }

    private void showCropLayout(boolean isShown, boolean showImmediately){
        // Does nothing when the panel is already in the requested state, and in that case the
        // label is not reset either.
        if(isCropLayoutOpen() == isShown){return;}
        // showImmediately gives a 0 ms animation; otherwise the panel slides over 200 ms.
        final int delay = showImmediately ? 0 : 200;
        if(isShown){
            // Posted so it runs after layout, when the heights are measured; the label changes in
            // the same step as the slide.
            cropLayout.post(new Runnable() {
                @Override
                public void run() {
                    cropLayout.animate().translationY(0).setDuration(delay).start();
                    submitBtn.setText(getString(R.string.profile_pic_finalize_review));
                }
            });
        } else {
            cropLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Moves the panel just below view; for example, a 1600 px panel and a 150 px
                    // button give a translationY of 1750.
                    cropLayout.animate().translationY(cropLayout.getHeight() + submitBtn.getHeight()).setDuration(delay).start();
                    submitBtn.setText(getString(R.string.reviews_submit));
                }
            });
        }
    }

    /**
     * The one place the attached photo changes. null clears the view, recycles the bitmap and
     * deletes the file; a bitmap is shown and saved as a JPEG to currentPicturePath.
     */
    private void setReviewPicture(final Bitmap bitmap){
        if(bitmap == null){
            picture.setImageBitmap(null);
            picture.setVisibility(View.GONE);
            if(reviewPicture != null){
                // The view is cleared first, so it no longer draws a bitmap that is being
                // recycled.
                reviewPicture.recycle();
            }
            reviewPicture = null;
            if(currentPicturePath != null){
                File file = new File(currentPicturePath);
                if(file.exists()){
                    if(!file.delete()){
                        Log.e("DELETE PICTURE", "deleting picture failed");
                    }
                }
                // Reset so the next capture gets a fresh file from createPhotoFile.
                currentPicturePath = null;
            }
        } else {
            reviewPicture = bitmap;
            picture.setImageBitmap(reviewPicture);
            picture.setVisibility(View.VISIBLE);
            // Compression runs off the main thread so that writing a quality-100 JPEG does not
            // block the UI.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // false truncates the file, so the cropped image replaces the original
                        // capture.
                        FileOutputStream fileOutputStream = new FileOutputStream(currentPicturePath, false);
                        boolean succeeded = reviewPicture.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        if(succeeded){
                            fileOutputStream.close();
                            Log.d("saving file", "complete");
                        } else {
                            throw new Exception("Error!");
                        }

                    } catch (Exception e){
                        // A failed save is only logged; the bitmap held in memory is still what
                        // gets submitted.
                        Log.e("saving file", String.valueOf(e.getMessage()));
                    }
                }
            }).start();
        }
    }

    /**
     * Tapping the dimmed background hides the share overlay, like the cancel button does.
     */
    @OnClick(R.id.share_alert_bg)
    protected void onBgClick(){
        shareDialog.setVisibility(View.GONE);
    }

    @OnClick(R.id.share_alert_button_top)
    protected void onCancelClick(){
        shareDialog.setVisibility(View.GONE);
    }

    @OnClick(R.id.share_alert_button_bot)
    protected void onShareClick(){
        shareDialog.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back while cropping closes the panel and discards the captured photo and its file;
        // otherwise it leaves the screen without sending.
        if(isCropLayoutOpen()){
            showCropLayout(false, false);
            setReviewPicture(null);
        } else {
            finish();
        }
    }
    /****
     * FACEBOOK
     */

    @OnClick(R.id.facebook_image)
    protected void onFacebookShareButtonClick(){
        // 100 makes onActivityResult ignore results while this share was the last one used.
        socialType = 100;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Without a photo only the text is shared.
        shareIntent.setType(reviewPicture != null ? "image/jpeg" : "text/plain");
        // The bitmap is added to the gallery on each share to get a content Uri that the receiving
        // app can read.
        if (reviewPicture != null) shareIntent.putExtra(Intent.EXTRA_STREAM, getImageUri( this, reviewPicture));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "I just completed my service and it was fantastic!! Thank you http://salon-booking.example");
        startActivity(Intent.createChooser(shareIntent,"Share via:"));
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage saves the bitmap as a new gallery image titled "Title" and returns its
        // content Uri as a string, which Uri.parse then wraps.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
    /****
     * TWITTER
     */

    @OnClick(R.id.twitter_image)
    protected void onTwitterShareButtonClick(){
        // 200 sends the login result in onActivityResult to client.
        socialType = 200;
        TwitterCore twitter = TwitterCore.getInstance();
        TwitterSession session = twitter.getSessionManager().getActiveSession();
        // With an active session, login is skipped; otherwise the composer opens only after
        // authorization succeeds.
        if(session == null){
            twitterLogin();
        } else {
            shareOnTwitter();
        }
    }

    private void twitterLogin(){
        // A new client is made for each login, and it must be assigned before authorize starts,
        // since onActivityResult forwards results to this instance.
        client = new TwitterAuthClient();
        client.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                shareOnTwitter();
            }

            @Override
            public void failure(TwitterException e) {

            }
        });
    }

    private void shareOnTwitter(){
        TweetComposer.Builder builder = new TweetComposer.Builder(this);
        // mImageUri points at the capture file, which setReviewPicture overwrites with the cropped
        // image once the crop is finalized.
        if(mImageUri != null){
            builder.image(mImageUri);
        }
        builder.show();
    }

    /****
     * Instagram
     */

    @OnClick(R.id.instagram_image)
    protected void onInstagramShareButtonClick(){
        // Instagram needs an image, so a capture Uri must exist first, and then the app must be
        // installed.
        if(mImageUri != null){
            if(isInstagramInstalled()){
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, mImageUri);
                // setPackage sends the intent straight to Instagram instead of opening a chooser.
                shareIntent.setPackage("com.instagram.android");
                try{
                    startActivity(shareIntent);
                } catch (Exception e){

                }
            } else {

                Utils.showLongToast(mContext, "You have to install Instagram in order to use this feature");
            }
        } else {
            Utils.showLongToast(mContext, "You have to take or select a picture in order to share with Instagram");
        }
    }

    private boolean isInstagramInstalled() {
        PackageManager pm = getPackageManager();
        boolean isInstalled = false;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed;
            // flags 0 asks for no extra data.
            pm.getApplicationInfo("com.instagram.android", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }
}
