/*
 * Lets a new user enter a friend's invitation code, or skip that step, before moving on to
 * ProfilePictureActivity. The skip button doubles as the submit button: onTextChanged switches its
 * label between skip and check as the code field empties or fills. onClick then picks its action
 * by comparing that label to the skip string. A global layout listener guesses from a height gap
 * when the soft keyboard is open and slides the action bar and form up by the bar's height. Back
 * returns to JoinActivity.
 */
package com.daltalio.daltalio.activities.invites;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.appstart.JoinActivity;
import com.daltalio.daltalio.activities.profile.ProfilePictureActivity;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendInvitedActivity extends EasyContextActivity {

    @Bind(R.id.rootLayout)
    RelativeLayout rootLayout;
    @Bind(R.id.actionbar_title)
    TextView actionBarText;
    @Bind(R.id.friend_invited_actionbar)
    RelativeLayout actionBar;
    @Bind(R.id.friend_invited_layout)
    LinearLayout friendLayout;
    @Bind(R.id.friend_invited_code)
    EditText codeEditText;
    @Bind(R.id.skip_button)
    Button skipButton;

    /**
     * Set to this in onCreate and used wherever the callbacks need a Context.
     */
    private Context mContext;
    /**
     * Records whether the slide-up has already run, so repeated layout passes with the keyboard
     * open do not restart the animation.
     */
    boolean isOpened = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_invited);
        mContext = this;
        ButterKnife.bind(this);

        actionBarText.setText(R.string.friend_invited_title);

        skipButton.setOnTouchListener(ViewUtils.tl_animation);

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The gap between the root view's height and this layout's height grows when the
                // window shrinks for the keyboard. For example, a root of 1920 and a layout of
                // 1100 give 820, which is above the 100-pixel threshold.
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    if(!isOpened) {
                        // Both views move up by exactly the bar's height, which pushes the bar
                        // above the top edge and keeps the form aligned with it.
                        actionBar.animate().translationY(-actionBar.getHeight()).setDuration(300).start();
                        friendLayout.animate().translationY(-actionBar.getHeight()).setDuration(300).start();
                        isOpened = true;
                    }
                } else {
                    // When the gap is 100 pixels or less, both views slide back to their resting
                    // position. The flag resets so the next keyboard opening animates again.
                    actionBar.animate().translationY(0).setDuration(300).start();
                    friendLayout.animate().translationY(0).setDuration(300).start();
                    isOpened = false;
                }
            }
        });

    }


    @OnTextChanged(value = R.id.friend_invited_code, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onTextChanged() {
        String code = codeEditText.getText().toString().trim();
        // Whitespace-only input counts as empty because the code is trimmed first.
        if(Utils.textIsNullOrEmpty(code)) {
            skipButton.setText(R.string.friend_invited_skip);
        } else {
            skipButton.setText(R.string.friend_invited_check);
        }
    }

    @OnClick(R.id.skip_button)
    protected void onClick() {
        // The label, not the field, decides the branch, so the skip and check strings must differ;
        // onTextChanged keeps the label in step with the field.
        if(skipButton.getText().toString().equals(getResources().getString(R.string.friend_invited_skip))) {
            // Skipping overwrites any saved inviteCode preference before moving on.
            Preferences.setStringPreference("inviteCode", "", this);
            startActivity(new Intent(mContext, ProfilePictureActivity.class));
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
            finish();
        } else {
            String code = codeEditText.getText().toString().trim();
            // The dialog is indeterminate and not cancelable, so the user waits until one of the
            // callbacks dismisses it.
            final ProgressDialog dialog = ProgressDialog.show(this, null, getResources().getString(R.string.dialog_string_loading), true, false);
            UsersAPI.setUserInvitedBy(mContext, code, new RequestListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    dialog.dismiss();
                    startActivity(new Intent(mContext, ProfilePictureActivity.class));
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
                    finish();
                }

                @Override
                public void onSuccess(JSONArray jsonArray) {
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    // On failure the user stays on this screen with the code still entered and
                    // sees a generic alert.
                    dialog.dismiss();
                    Utils.showDefaultAlertDialog(mContext);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not return to whatever started this screen; it opens JoinActivity explicitly
        // and finishes this one.
        startActivity(new Intent(mContext, JoinActivity.class));
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
        finish();
    }

    @OnClick(R.id.actionbar_left_icon)
    protected void onBackClick() {
        onBackPressed();
    }
}
