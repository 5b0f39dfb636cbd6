/*
 * Robolectric tests drive the app's start and account screens: they fill in views, click, and then
 * check which activity the app starts next, which alert it shows, and what Preferences,
 * SessionCache and the test server hold afterwards. Each test launches a screen and acts on it
 * through click, which also runs whatever the click posted to the main looper. Started intents are
 * read in order through nextStarted, while waitFor and waitForStarted poll until an asynchronous
 * server reply has arrived. The current user, the cached session token and the server's records
 * carry state from one step to the next. That is why many tests sign up first.
 */
package com.daltalio.daltalio;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.activities.appstart.JoinActivity;
import com.daltalio.daltalio.activities.appstart.LoginActivity;
import com.daltalio.daltalio.activities.appstart.LoginPasswordActivity;
import com.daltalio.daltalio.activities.appstart.SplashActivity;
import com.daltalio.daltalio.activities.appstart.UpdateActivity;
import com.daltalio.daltalio.activities.appstart.WelcomeActivity;
import com.daltalio.daltalio.activities.invites.FriendInvitedActivity;
import com.daltalio.daltalio.activities.profile.ProfilePictureActivity;
import com.daltalio.daltalio.activities.settings.AccountActivity;
import com.daltalio.daltalio.api.model.User;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.manestreemapi.api.SessionCache;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.facebook.FacebookActivity;
import com.isseiaoki.simplecropview.CropImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-6: start, sign in, sign up, Facebook, guest, expired session. */
public class StartAccountJobsTest extends JobTestBase {

    // ---- job 1: start

    @Test
    public void startFetchesConfigRegistersInstallationAndOpensTabBarOrLogin() throws Exception {
        // Signing up first leaves a current user, so the splash opens the tab bar; the user's id
        // is kept to match against the installation record on the server.
        User user = signUp();
        launch(SplashActivity.class);
        assertStarted(TabBarActivity.class, nextStarted());
        // The config arrives asynchronously, so the test polls until the support phone preference
        // holds the server's value rather than reading it once.
        waitFor(() -> "+4533120000".equals(Preferences.getStringPreference("support_phone", app())));
        // The installation must reach exactly one app open and carry the signed-in user's id,
        // which shows the splash registered it for that user.
        waitFor(() -> {
            JSONObject installation = installationOnServer();
            return installation.getInt("app_opens") == 1 && user.getId().equals(installation.optString("user"));
        });

        // With no current user, the same splash must choose the login screen instead of the tab
        // bar.
        Preferences.setCurrentUser(app(), null);
        launch(SplashActivity.class);
        assertStarted(LoginActivity.class, nextStarted());
    }

    @Test
    public void startWithOutdatedAppOpensUpdate() throws Exception {
        // Requiring one version above the installed code makes the app outdated; the finally block
        // puts the minimum back to 0 so later tests using the same server are not sent to the
        // update screen.
        server.setMinVersion(MSApplication.getAppVersionCode(app()) + 1);
        try {
            launch(SplashActivity.class);
            // The forced-update flag is set only once the config has been read, so it is awaited
            // before checking the started intents.
            waitFor(MSApplication::isForcedUpdate);
            assertStarted(UpdateActivity.class, nextStarted());
            // The login the splash opened before the config came closes itself.
            Intent login = nextStarted();
            assertStarted(LoginActivity.class, login);
            // The queued login intent is launched after the flag is set; isFinishing being true
            // shows the login screen closes itself.
            assertTrue(launch(LoginActivity.class, login).isFinishing());
        } finally {
            server.setMinVersion(0);
        }
    }

    // ---- job 2: sign in with email and password

    @Test
    public void signInWithEmailAndPassword() throws Exception {
        String email = newEmail();
        signUp(email, "secret123");
        // The token from sign-up is kept so the end of the test can show that the password sign-in
        // issued a different one.
        String signUpToken = SessionCache.getAuthToken(app());
        // Clearing the current user leaves the login screen working as if nobody were signed in.
        Preferences.setCurrentUser(app(), null);

        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_email_et)).setText(email);
        // For a known email the next screen is the password step, and the intent carries the first
        // name the account was made with.
        click(login.findViewById(R.id.login_button));
        Intent next = waitForStarted();
        assertStarted(LoginPasswordActivity.class, next);
        assertEquals("Anna", next.getStringExtra("firstName"));

        LoginPasswordActivity password = launch(LoginPasswordActivity.class, next);
        assertTrue(((TextView) password.findViewById(R.id.login_password_greeting)).getText().toString().contains("Anna"));
        EditText passwordInput = password.findViewById(R.id.login_password_et);
        passwordInput.setText("wrong-password");
        click(password.findViewById(R.id.login_password_button));
        // A wrong password only raises the alert; the assertNull below shows no screen is started.
        waitFor(() -> app().getString(R.string.login_password_wrong).equals(alertMessage()));
        assertNull(nextStarted());

        passwordInput.setText("secret123");
        click(password.findViewById(R.id.login_password_button));
        assertStarted(TabBarActivity.class, waitForStarted());
        assertEquals(email, Preferences.getCurrentUser(app()).getEmail());
        // A successful sign-in replaces the cached session token rather than keeping the sign-up
        // one.
        assertNotEquals(signUpToken, SessionCache.getAuthToken(app()));
    }

    @Test
    public void unknownEmailGoesToSignUpWithTheEmail() throws Exception {
        String email = newEmail();
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_email_et)).setText(email);
        // An email the server does not know leads to the join screen, which must show that email
        // already filled in.
        click(login.findViewById(R.id.login_button));
        Intent next = waitForStarted();
        assertStarted(JoinActivity.class, next);
        JoinActivity join = launch(JoinActivity.class, next);
        assertEquals(email, ((EditText) join.findViewById(R.id.join_email)).getText().toString());
    }

    @Test
    public void forgotPasswordSendsResetMail() throws Exception {
        String email = newEmail();
        signUp(email, "secret123");
        // The password screen is launched directly with the extras the email step would pass, so
        // only the reset link is exercised.
        LoginPasswordActivity password = launch(LoginPasswordActivity.class,
                new Intent(app(), LoginPasswordActivity.class).putExtra("email", email).putExtra("firstName", "Anna"));
        click(password.findViewById(R.id.login_password_forgot));
        waitFor(() -> app().getString(R.string.login_password_reset_sent).equals(alertMessage()));
    }

    // ---- job 3: sign up (also catches the mended gender toggle, invite code and upload slips)

    @Test
    public void signUpThroughWelcomeInviteCodeAndProfilePicture() throws Exception {
        String email = newEmail();
        JoinActivity join = launch(JoinActivity.class, new Intent(app(), JoinActivity.class).putExtra("email", email));
        setText(join, R.id.join_firstname, "Mia");
        setText(join, R.id.join_lastname, "Dahl");
        setText(join, R.id.join_phone_number, "+1 650 253 0000");
        setText(join, R.id.join_password, "secret123");
        setText(join, R.id.join_confirmpassword, "secret123");
        // One click on the layout must switch the label to female, and the sign-up below must
        // store that same string as the user's gender.
        click(join.findViewById(R.id.male_female_layout));
        assertEquals(app().getString(R.string.female), ((TextView) join.findViewById(R.id.male_female_text)).getText().toString());
        // With every field filled and both passwords equal, the sign-in button has to be enabled
        // before it is clicked.
        assertTrue(join.findViewById(R.id.signin_button).isEnabled());
        click(join.findViewById(R.id.signin_button));
        Intent next = waitForStarted();
        assertStarted(WelcomeActivity.class, next);
        User user = Preferences.getCurrentUser(app());
        assertEquals(email, user.getEmail());
        assertEquals(app().getString(R.string.female), user.getGender());

        WelcomeActivity welcome = launch(WelcomeActivity.class, next);
        ViewPager pager = welcome.findViewById(R.id.welcome_pager);
        int[] pages = {R.string.welcome_description_search, R.string.welcome_description_providers, R.string.welcome_description_book};
        // For each of the three pages, the pager's current index equals the loop counter, that
        // page's text is among the pager's child pages, and nothing starts until the next button
        // has been clicked on the last page.
        for (int page = 0; page < pages.length; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertTrue(descriptions(pager).contains(app().getString(pages[page])));
            assertNull(nextStarted());
            click(welcome.findViewById(R.id.welcome_next_button));
        }
        next = nextStarted();
        assertStarted(FriendInvitedActivity.class, next);

        FriendInvitedActivity invited = launch(FriendInvitedActivity.class, next);
        Button check = invited.findViewById(R.id.skip_button);
        // The nanoTime suffix gives a code that no user holds, so the server answers with the
        // default error and the screen stays.
        setText(invited, R.id.friend_invited_code, "nobody" + System.nanoTime());
        // Once a code is typed, the skip button reads as the check button; the same button is
        // clicked for both codes.
        assertEquals(app().getString(R.string.friend_invited_check), check.getText().toString());
        click(check);
        waitFor(() -> app().getString(R.string.error_message_default).equals(alertMessage()));
        assertNull(nextStarted());
        // An accepted code moves on to the profile picture step.
        setText(invited, R.id.friend_invited_code, "anna");
        click(check);
        next = waitForStarted();
        assertStarted(ProfilePictureActivity.class, next);

        ProfilePictureActivity picture = launch(ProfilePictureActivity.class, next);
        // Both storage permissions are granted first, so choosing a picture opens the gallery at
        // once instead of asking for permission.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(picture.findViewById(R.id.choose_picture));
        Intent gallery = nextStarted();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery holds a photo; the pick answers with its entry.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The MediaStore insert returns a content URI; the 64×64 JPEG written into it gives the
        // screen real image data to decode.
        Uri picked = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app().getContentResolver().openOutputStream(picked)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery's answer is handed to the screen as a successful result whose data is the
        // inserted entry.
        shadowOf(picture).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Button finalize = picture.findViewById(R.id.finalize_button);
        // The finalize button reads "ok" first; the first click confirms the crop and relabels it,
        // and the second click uploads the picture and opens the tab bar.
        assertEquals(app().getString(R.string.profile_pic_ok), finalize.getText().toString());
        click(finalize);
        assertEquals(app().getString(R.string.profile_pic_finalize), finalize.getText().toString());
        click(finalize);
        assertStarted(TabBarActivity.class, waitForStarted());
        // Reading the user back from the server proves the upload, because profile_pic is no
        // longer empty.
        JSONObject me = call(listener -> UsersAPI.getUserMe(app(), listener)).object;
        assertFalse(me.optString("profile_pic").isEmpty());
    }

    @Test
    public void profilePictureStoragePermissionUsesItsOwnRequestCode() throws Exception {
        // No storage permission is granted here, so choosing a picture must ask for it rather than
        // open the gallery.
        signUp();
        ProfilePictureActivity picture = launch(ProfilePictureActivity.class);
        click(picture.findViewById(R.id.choose_picture));
        ShadowActivity.PermissionsRequest request = shadowOf(picture).getLastRequestedPermission();
        // Write too: the confirmed crop is saved to public storage.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Denying must not be taken for the location request that closes the screen.
        picture.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The denial leaves the screen open.
        assertFalse(picture.isFinishing());

        // Only read access is granted before the granted result is delivered, and that is enough
        // for the gallery to open.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        picture.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, nextStarted().getAction());
    }

    /**
     * Slips: a picture handed over as a file (no gallery row holds its path) showed nothing; a
     * recreated screen lost the camera's photo; a photo file that could not be made crashed the
     * camera's start.
     */
    @Test
    public void profilePictureFromAFileAndNoPlaceForAPhoto() throws Exception {
        signUp();
        // The camera permission is granted as well, so take_picture starts the camera intent
        // instead of asking.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ProfilePictureActivity picture = launch(ProfilePictureActivity.class);
        click(picture.findViewById(R.id.choose_picture));
        Intent gallery = nextStarted();
        // The file lies in the app's own files directory and is passed as a file URI, so no
        // MediaStore row exists for it.
        File picked = new File(app().getFilesDir(), "picked.jpg");
        writePhoto(picked);
        shadowOf(picture).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A non-null cropped bitmap shows the picked file was loaded into the crop view.
        assertNotNull(((CropImageView) picture.findViewById(R.id.profile_pic_cropImageView)).getCroppedBitmap());

        // A screen recreated while the camera ran had lost the photo's address, and its result crashed it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // A separate screen is built through a controller so it can be recreated while the camera
        // intent is still pending.
        ActivityController<ProfilePictureActivity> screen = Robolectric.buildActivity(ProfilePictureActivity.class).setup();
        click(screen.get().findViewById(R.id.take_picture));
        Intent camera = nextStarted();
        // The photo path comes from the EXTRA_OUTPUT URI the screen gave the camera; writing a
        // JPEG there acts as the camera's output.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writePhoto(photo);
        // Recreating rebuilds the activity, and the result then arrives with null data, so the new
        // screen has to find the photo through its saved state.
        screen.recreate();
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertNotNull(((CropImageView) screen.get().findViewById(R.id.profile_pic_cropImageView)).getCroppedBitmap());
        // The photo is removed so the Pictures checks below start from a clean folder.
        photo.delete();

        // Shared storage where no Pictures folder can be had: a file holds its name.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The Pictures folder is replaced by a plain file of the same name; the && requires both
        // the delete and the create to succeed.
        assertTrue(pictures.delete() && pictures.createNewFile());
        click(picture.findViewById(R.id.take_picture));
        // When the photo file cannot be made, the user gets this toast and no camera intent is
        // started.
        assertEquals("Something went wrong. Choose your picture again, please!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    // ---- job 4: sign in with Facebook

    @Test
    public void facebookSignInStartsTheSdkThenTheApiTellsNewFromKnownUsers() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        click(login.findViewById(R.id.login_facebook_button));
        // The first start after the Facebook button is the SDK's own activity.
        Intent sdk = nextStarted();
        assertStarted(FacebookActivity.class, sdk);

        // Backing out of Facebook comes back through the SDK's callback to the app.
        shadowOf(login).receiveResult(sdk, Activity.RESULT_CANCELED, null);
        // The alert text is compared literally with the message the app shows when the SDK reports
        // a cancel.
        waitFor(() -> "Faild to get Facebook User".equals(alertMessage()));

        // The Graph "me" request cannot reach Facebook here: its answer goes to the API's Facebook
        // login as LoginActivity's callback hands it on (the Facebook id, username first+last name).
        String email = newEmail(), facebookId = "fb" + System.nanoTime();
        // A fresh email and Facebook id make the first call create a new user.
        JSONObject first = call(listener -> UsersAPI.loginUserFacebook(app(), email, facebookId, "Mia", "Dahl", "miadahl", "female", listener)).object;
        assertTrue(new User(first).isValid());
        assertTrue(first.getBoolean("is_new"));
        // The API login puts the returned session token into SessionCache.
        assertEquals(first.getString("session_token"), SessionCache.getAuthToken(app()));
        JSONObject again = call(listener -> UsersAPI.loginUserFacebook(app(), email, facebookId, "Mia", "Dahl", "miadahl", "female", listener)).object;
        assertFalse(again.getBoolean("is_new"));
        // Logging in again with the same Facebook id returns the same user, no longer flagged as
        // new.
        assertEquals(first.getString("_id"), again.getString("_id"));
    }

    // ---- job 5: guest

    @Test
    public void guestGetsTabBarWithoutAppointments() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // The bottom text starts the guest path; its start is read right after the click without
        // polling.
        click(login.findViewById(R.id.login_bottom_text));
        Intent next = nextStarted();
        assertStarted(TabBarActivity.class, next);
        assertTrue(Preferences.getCurrentUser(app()).isTrialUser());

        TabBarActivity tabs = launch(TabBarActivity.class, next);
        TabLayout bar = tabs.findViewById(R.id.tabBar);
        // A guest gets three tabs, and the loop checks that none of them is labelled appointments.
        assertEquals(3, bar.getTabCount());
        for (int i = 0; i < bar.getTabCount(); i++) {
            String text = ((TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.text)).getText().toString();
            assertNotEquals(app().getString(R.string.appointments), text);
        }
    }

    // ---- job 6: session expired

    @Test
    public void unknownSessionBringsUserBackToLogin() throws Exception {
        // Signing up first leaves a user and a valid token, which the line below then replaces.
        signUp();
        // Slip: a screen left in the back stack (stopped, not resumed) stayed open after the logout.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().pause().stop().get();
        // This token is one the server does not know, so the tab bar's first call to the API fails
        // with session expired.
        SessionCache.setAuthToken(app(), "0123456789abcdef");
        TabBarActivity tabs = launch(TabBarActivity.class);
        waitFor(() -> app().getString(R.string.error_message_session_expired).equals(alertMessage()));
        // The positive button of the session-expired dialog is what logs out and opens login.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertStarted(LoginActivity.class, nextStarted());
        // After logout no token is cached, and both the resumed tab bar and the stopped account
        // screen are finishing.
        assertNull(SessionCache.getAuthToken(app()));
        assertTrue(tabs.isFinishing());
        assertTrue(account.isFinishing());
    }

    // ---- helpers

    private static void assertStarted(Class<? extends Activity> expected, Intent intent) {
        // A null intent becomes a null class name, so a missing start fails as an assertion naming
        // the expected activity instead of a NullPointerException.
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    /** Clicks as the user would, then lets the main looper run what the click posted. */
    private static void click(View view) {
        view.performClick();
        // Idling the main looper runs the handlers the click posted, so their effects are visible
        // to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small JPEG, as a gallery or the camera leaves it. */
    private static void writePhoto(File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // 64×48 pixels at quality 90 is enough for the crop view to decode.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static Intent waitForStarted() throws Exception {
        // The one-element array lets the lambda store the intent it polled, because each
        // nextStarted call takes the intent and it would otherwise be lost.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static List<String> descriptions(ViewPager pager) {
        List<String> texts = new ArrayList<>();
        // The pager's children are the page views it currently holds, so the list is checked with
        // contains rather than by index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            texts.add(((TextView) page.findViewById(R.id.welcome_description)).getText().toString());
        }
        return texts;
    }
}
