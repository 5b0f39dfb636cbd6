/*
 * Shows the current user's invitation code and lets them share it by email or text message. init
 * fills the title and code label and adds touch animations to both buttons. Each button builds an
 * intent whose message includes the code read back from the label, and shows a toast when no app
 * can handle it. Back and the action bar icon both leave with the same slide animation.
 */
package com.daltalio.daltalio.activities.invites;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;

public class InviteFriendsActivity extends EasyContextActivity {

    @Bind(R.id.actionbar_title)
    TextView actionBarTitle;
    @Bind(R.id.invite_friends_email_button)
    Button emailButton;
    @Bind(R.id.invite_friends_text_button)
    Button textButton;
    @Bind(R.id.invite_friends_code)
    TextView codeText;

    /**
     * Set to this in onCreate before init, which passes it to Preferences.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        mContext = this;
        ButterKnife.bind(this);
        init();
    }

    private void init() {

        actionBarTitle.setText(getString(R.string.free_actionbar));
        // A friend enters this user's username as the invitation code.
        codeText.setText(Preferences.getCurrentUser(mContext).getUsername());

        ViewUtils.setTouchAnimation(new View[] { emailButton, textButton });
    }

    @OnClick(R.id.invite_friends_email_button)
    protected void onEmailClick() {
        getEmailService();
    }

    @OnClick(R.id.invite_friends_text_button)
    protected void onTextClick() {
        getSmsService();
    }

    private void getEmailService() {

        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_SUBJECT, "Check out DaltaLio");
        i.putExtra(Intent.EXTRA_TEXT  , "Download DaltaLio and enter the invitation code " + codeText.getText() + " to get $20 off your first service! https://appstore.example/app/id0000000000");
        try {
            // The catch shows a toast instead of letting ActivityNotFoundException crash the
            // screen when no activity can start.
            startActivity(Intent.createChooser(i, "Choose Email Client"));
        } catch (ActivityNotFoundException e) {
            Utils.showLongToast(mContext, "There are no email clients installed");
        }
    }

    private void getSmsService() {

        try {
            // An sms URI with an empty recipient opens a messaging app with no number filled in,
            // and the message goes in the sms_body extra.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "", null))
                    .putExtra("sms_body", "Download DaltaLio and enter the invitation code " + codeText.getText() + " to get $20 off your first service! https://appstore.example/app/id0000000000"));
        } catch (ActivityNotFoundException e) {
            Utils.showLongToast(mContext, "There are no SMS apps installed");
        }
    }

    @OnClick(R.id.actionbar_left_icon)
    protected void onBackClick() {
        // The action bar icon reuses onBackPressed, so both exits share the same animation.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set right after leaving, so this screen slides out to the right.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
        finish();
    }
}
