/*
 * Binds the password form, reads the email passed in and wires the listeners in init; the login
 * button is enabled only while the trimmed password is non-empty. onLoginClick sends the email and
 * password with UsersAPI.loginUser. A reply that parses to a valid User is stored as the current
 * user, tagged for crash reports and replaced by the tab bar, while an invalid reply goes through
 * the same onFailure as a failed request. The reset link calls UsersAPI.resetPassword for the same
 * email and only reports success or failure.
 */
package com.daltalio.daltalio.activities.appstart;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.api.model.User;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Second login step, opened by LoginActivity for a known email with the extras "email" and
 * "firstName". Signs in with the password, or sends a password reset mail.
 */
public class LoginPasswordActivity extends EasyContextActivity
{
    //UI
    TextView greeting;
    EditText passwordInput;
    Button loginButton;
    TextView forgotPassword;

    //General
    String email;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password);

        greeting = (TextView) findViewById(R.id.login_password_greeting);
        passwordInput = (EditText) findViewById(R.id.login_password_et);
        loginButton = (Button) findViewById(R.id.login_password_button);
        forgotPassword = (TextView) findViewById(R.id.login_password_forgot);

        // Used by both the login request and the reset request.
        email = getIntent().getStringExtra("email");
        greeting.setText(getString(R.string.login_password_greeting, getIntent().getStringExtra("firstName")));

        init();
    }

    /**
     * Overridden with only a log line, so the base class's handling of an expired session is not
     * run on this screen.
     */
    @Override protected void onSessionExpired()
    {
        Log.e("LOGIN_PASSWORD_ACTIVITY", "onSessionExpired()");
    }

    private void init()
    {
        passwordInput.addTextChangedListener(new TextWatcher()
        {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count){}

            @Override public void afterTextChanged(Editable s)
            {
                // Whitespace alone, e.g. three spaces, trims to empty and keeps the button
                // disabled; the password itself is sent untrimmed.
                ViewUtils.setButtonEnabled(loginButton, !Utils.textIsNullOrEmpty(s.toString().trim()));
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                onLoginClick();
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                onForgotPasswordClick();
            }
        });

        findViewById(R.id.actionbar_left_icon).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                onBackPressed();
            }
        });

        ViewUtils.setTouchAnimation(loginButton, forgotPassword);
    }

    protected void onLoginClick()
    {
        // Hides the keyboard before the request so the loading dialog and any alert show without
        // it.
        Utils.hideSoftKeyboard(mContext, loginButton);
        showLoadingDialog();

        UsersAPI.loginUser(mContext, email, passwordInput.getText().toString(), new RequestListener()
        {
            @Override public void onSuccess(JSONObject jsonObject)
            {
                dismissLoadingDialog();
                User user = new User(jsonObject);
                if(user.isValid())
                {
                    // It is the raw reply JSON, not the parsed User, that is stored as the current
                    // user.
                    Preferences.setCurrentUser(mContext, jsonObject);
                    Crashlytics.setUserIdentifier(user.getId());

                    startActivity(new Intent(mContext, TabBarActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
                    finish();
                }
                else
                {
                    // An invalid user is handled as a failed request: status -1 is not 401, so the
                    // generic alert is shown and the log reads "null -1".
                    onFailure(-1, null);
                }
            }

            @Override public void onSuccess(JSONArray jsonArray) { }

            @Override public void onFailure(int statusCode, String message)
            {
                Log.e("LOGIN_PASSWORD", message + " " + statusCode);
                dismissLoadingDialog();

                // The server refuses a wrong password with 401
                if(statusCode == 401)
                {
                    Utils.showAlertDialog(mContext, R.string.login_password_wrong);
                }
                else
                {
                    // Any other status, including the -1 passed for an invalid user, gets the
                    // generic alert.
                    Utils.showDefaultAlertDialog(mContext);
                }
            }
        });
    }

    protected void onForgotPasswordClick()
    {
        showLoadingDialog();

        // No password is needed; the reset goes to the email this screen was opened with.
        UsersAPI.resetPassword(mContext, email, new RequestListener()
        {
            @Override public void onSuccess(JSONObject jsonObject)
            {
                dismissLoadingDialog();
                // Nothing navigates on success, so the user stays here to log in once the password
                // is reset.
                Utils.showAlertDialog(mContext, R.string.login_password_reset_sent);
            }

            @Override public void onSuccess(JSONArray jsonArray) { }

            @Override public void onFailure(int statusCode, String message)
            {
                Log.e("RESET_PASSWORD", message + " " + statusCode);
                dismissLoadingDialog();
                Utils.showDefaultAlertDialog(mContext);
            }
        });
    }

    @Override public void onBackPressed()
    {
        // Finishes first, then the reverse slide brings the previous screen back in from the left.
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
    }
}
