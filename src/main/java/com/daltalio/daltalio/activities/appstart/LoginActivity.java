/*
 * Runs the sign-in screen. Editing the email field enables the login button only while the text is
 * a valid email. Pressing it asks the server for that user's first name, which leads to the
 * password screen on success or to the join screen on a 404. The Facebook button runs the SDK's
 * read-permission login, reads profile fields through a Graph request and sends them to the
 * server. It stores the returned user and opens the welcome or tab screen. The bottom text starts
 * a trial session keyed by the device id, and an overlay with skip and register buttons offers the
 * no-account path.
 */
package com.daltalio.daltalio.activities.appstart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.api.model.User;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.DaltalioApi;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.daltalio.manestreemapi.json.EasyJSONObject;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("CanBeFinal")
public class LoginActivity extends EasyContextActivity
{

    //UI
    @Bind(R.id.login_button) Button loginButton;
    @Bind(R.id.login_facebook_button) Button facebookButton;
    @Bind(R.id.login_bottom_text) TextView botText;
    @Bind(R.id.activity_login_logo) ImageView logo;
    @Bind(R.id.login_root) RelativeLayout rootLayout;
    @Bind(R.id.alert_dialog) RelativeLayout alertDialog;
    @Bind(R.id.alert_button_top) Button alertButtonTop;
    @Bind(R.id.alert_button_bot) Button alertButtonBot;
    @Bind(R.id.login_email_et) EditText emailInput;
    @Bind(R.id.get_provider_app) TextView getProviderApp;

    /**
     * The row holding the environment switch is hidden in onCreate and nothing here shows it
     * again, so environmentSwitch is bound but not visible.
     */
    @Bind(R.id.environment_switch_layout) View environmentSwitchLayout;
    @Bind(R.id.environment_switch) Switch environmentSwitch;

    //Facebook
    public static CallbackManager callbackmanager;

    //General
    boolean isOpened = false;
    
    /**
     * Order matters: the Facebook SDK is initialized before its classes are used, the layout is
     * set before ButterKnife.bind so every required id exists, and the two init calls run last
     * because they use the bound views.
     */
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        initEnvironmentSwitch();
        init();
    }

    private void initEnvironmentSwitch() {
        environmentSwitchLayout.setVisibility(View.GONE);
    }

    /**
     * Only logs the event; on this screen an expired session neither clears data nor navigates
     * anywhere.
     */
    @Override protected void onSessionExpired()
    {
        Log.e("LOGIN_ACTIVITY", "onSessionExpired()");
    }

    /**
     * The watcher is attached before setLastEmail, so prefilling a stored address fires
     * afterTextChanged and enables the login button without any typing.
     */
    private void init() 
    {
        emailInput.addTextChangedListener(new TextWatcher()
        {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count){}

            @Override public void afterTextChanged(Editable s)
            {
                // Each edit re-checks the whole text, so deleting one character of a valid address
                // disables the button again.
                if(Utils.isValidEmail(emailInput.getText()))
                {
                    ViewUtils.setButtonEnabled(loginButton, true);
                }
                else
                {
                    ViewUtils.setButtonEnabled(loginButton, false);
                }
            }
        });

        // Only the two text-style controls get the touch animation; the buttons are left as they
        // are.
        ViewUtils.setTouchAnimation(new View[]{botText, getProviderApp});
        setLastEmail();
    }

    /**
     * Prefills the email from the stored current user. If there is no user or no email, the field
     * is left unchanged. Any exception while reading the stored user empties the field rather than
     * ending the activity.
     */
    private void setLastEmail()
    {
        try
        {
            User user = Preferences.getCurrentUser(mContext);
            if(user != null && user.getEmail() != null)
            {
                Log.e("LAST_EMAIL", user.getEmail());
                emailInput.setText(user.getEmail());
            }
        }
        catch(Exception e)
        {
            // String.valueOf turns a null message into the text "null", so the log call always
            // gets a string.
            Log.e("LAST_EMAIL", String.valueOf(e.getLocalizedMessage()));
            emailInput.setText(null);
        }
    }

    @OnClick(R.id.login_root) protected void onRootClick()
    {
        Utils.hideSoftKeyboard(mContext, rootLayout);
    }

    /**
     * If no installed activity can handle this ACTION_VIEW intent, startActivity throws and the
     * empty catch turns the tap into a no-op.
     */
    @OnClick(R.id.get_provider_app) protected void getProviderAppClick()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse("market://details?id=com.daltalio.msprovider"));

        try
        {
            startActivity(intent);
        }
        catch (Exception e) {}
    }

    /**
     * Builds a user object with only the trial flag and the device id as _id. It stores that
     * object as the current user and tags crash reports with the same id. NEW_TASK together with
     * CLEAR_TASK makes the tab screen the only activity in a fresh task, and finish ends this one.
     * If any step throws JSONException, the remaining steps, navigation included, are skipped and
     * the user stays here.
     */
    @OnClick(R.id.login_bottom_text) protected void onBottomTextClick()
    {
        Utils.hideSoftKeyboard(mContext, loginButton);

        // Continue as a trial user identified by the device id
        JSONObject trial_user = new JSONObject();
        try {
            trial_user.put("trial_user", true);
            String id = DaltalioApi.getDeviceId(mContext);
            trial_user.put("_id", id);
            Log.d("string id =", trial_user.getString("_id"));
            Preferences.setCurrentUser(this, trial_user);
            Crashlytics.setUserIdentifier(id);

            startActivity(new Intent(mContext, TabBarActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            overridePendingTransition(R.anim.slide_in_from_right,
                    R.anim.slide_out_left);
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The email is read once at click time, and the callbacks use that copy. On success the first
     * name from the response and the email go to the password screen, and this activity stays on
     * the back stack. On failure, status 404 means the server does not know the email: the join
     * screen opens with the email as an extra and this screen finishes. Any other status shows the
     * default alert and leaves the user here.
     */
    @OnClick(R.id.login_button) protected void onLoginClick()
    {
        Utils.hideSoftKeyboard(mContext, loginButton);
        final String email = emailInput.getText().toString();
        // The loading dialog stays up until a callback dismisses it; both onSuccess(JSONObject)
        // and onFailure do so first.
        showLoadingDialog();

        UsersAPI.getFirstName(mContext, email, new RequestListener()
        {
            @Override public void onSuccess(JSONObject jsonObject)
            {
                Log.e("LOGIN", jsonObject.toString());
                dismissLoadingDialog();
                EasyJSONObject json = EasyJSONObject.createObject(jsonObject);
                final String first_name = json.getString("first_name");

                try
                {
                    startActivity(new Intent(mContext, LoginPasswordActivity.class).putExtra
                            ("email", email).putExtra("firstName", first_name));
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
                }
                catch(Exception e) {}
            }

            @Override public void onSuccess(JSONArray jsonArray) { }

            @Override public void onFailure(int statusCode, String message)
            {
                Log.e("LOGIN", message + " " + statusCode);
                dismissLoadingDialog();

                // Unknown email: go to registration
                if(statusCode == 404)
                {
                    try
                    {
                        startActivity(new Intent(mContext, JoinActivity.class).putExtra("email", email));
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
                        finish();
                    }
                    catch(Exception e) {}
                }
                else
                {
                    Utils.showDefaultAlertDialog(mContext);
                }
            }
        });
    }

    /**
     * Without network only a toast is shown. Otherwise a new CallbackManager is stored in the
     * static field before login starts, because onActivityResult hands the SDK's result to it.
     * Registering the callback right after logInWithReadPermissions still works, because the
     * result arrives later through onActivityResult.
     */
    @OnClick(R.id.login_facebook_button) protected void onFbClick()
    {
        if (Utils.isNetworkAvailable(mContext))
        {
            showLoadingDialog();
            callbackmanager = CallbackManager.Factory.create();
            LoginManager.getInstance().logInWithReadPermissions( this, Arrays.asList("public_profile", "email"));
            
            LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>()
            {
                @Override public void onSuccess(LoginResult loginResult)
                {
                    Bundle parameters = new Bundle();
                    // Restricts the Graph request to the five fields checked below. A response
                    // missing any of them, for example when the email permission is declined, goes
                    // to the alert branch.
                    parameters.putString("fields", "id,last_name,first_name,gender,email");
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback()
                            {
                                @Override
                                public void onCompleted(JSONObject json, GraphResponse response)
                                {
                                    // A Graph error ends the attempt with the dialog closed and an
                                    // alert shown, and the server is never called.
                                    if (response.getError() != null)
                                    {
                                        // handle error
                                        dismissLoadingDialog();
                                        Utils.showAlertDialog(mContext,"Faild to get Facebook User");
                                    }
                                    else
                                    {
                                        try
                                        {
                                            // All five fields must be present before the server is
                                            // contacted; partial profiles are rejected here.
                                            if (json.has("email") && json.has("id") && json.has("last_name")
                                                    && json.has("first_name") && json.has("gender"))
                                            {
                                                String str_email = json.getString("email");
                                                String str_id = json.getString("id");
                                                String str_firstname = json.getString("first_name");
                                                String str_lastname = json.getString("last_name");
                                                String str_gender = json.getString("gender");

                                                // The fifth argument is the lowercased first and
                                                // last names joined with no separator, so First and
                                                // Last give firstlast.
                                                UsersAPI.loginUserFacebook(mContext, str_email, str_id, str_firstname,
                                                        str_lastname,
                                                        str_firstname.toLowerCase() + str_lastname.toLowerCase(),
                                                        str_gender, new RequestListener()
                                                        {
                                                            @Override
                                                            public void onSuccess(JSONObject jsonObject)
                                                            {
                                                                dismissLoadingDialog();
                                                                User user = new User(jsonObject);
                                                                // Only a response that User accepts as valid is
                                                                // stored and used for crash reporting. Otherwise the
                                                                // failure path runs with status -1.
                                                                if (user.isValid())
                                                                {
                                                                    Preferences.setCurrentUser(mContext, jsonObject);
                                                                    Crashlytics.setUserIdentifier(user.getId());
                                                                    
                                                                    try
                                                                    {
                                                                        // is_new picks the first screen: true opens the
                                                                        // welcome screen, false the tab screen. If the key
                                                                        // is absent, getBoolean throws, neither screen
                                                                        // opens, and the transition and finish below still
                                                                        // run.
                                                                        if (jsonObject.getBoolean("is_new"))
                                                                        {
                                                                            startActivity(new Intent(mContext,
                                                                                    WelcomeActivity.class)
                                                                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                                                                        }
                                                                        else
                                                                        {
                                                                            startActivity(new Intent(mContext,
                                                                                    TabBarActivity.class)
                                                                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                                                        }
                                                                    }
                                                                    catch (JSONException e)
                                                                    {
                                                                        e.printStackTrace();
                                                                    }
                                                                    
                                                                    // The transition and finish run for both branches,
                                                                    // so this screen leaves the back stack whichever
                                                                    // screen opened.
                                                                    overridePendingTransition(
                                                                            R.anim.slide_in_from_right,
                                                                            R.anim.slide_out_left);
                                                                    finish();
                                                                }
                                                                else
                                                                {
                                                                    onFailure(-1, null);
                                                                }
                                                            }
                                                            
                                                            @Override
                                                            public void onSuccess(JSONArray jsonArray)
                                                            {
                                                                dismissLoadingDialog();
                                                            }
                                                            
                                                            @Override
                                                            public void onFailure(int statusCode, String message)
                                                            {
                                                                dismissLoadingDialog();
                                                            }
                                                        });
                                            }
                                            else
                                            {
                                                dismissLoadingDialog();
                                                Utils.showAlertDialog(mContext, "Faild to get Facebook User");
                                            }
                                        } catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                    // executeAsync returns at once; onCompleted runs when the Graph response
                    // arrives.
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                // Cancel and error end the same way: the dialog is dismissed and the same alert is
                // shown, so the user can retry from this screen.
                @Override public void onCancel()
                {
                    Log.d("Chancel", "On cancel");
                    dismissLoadingDialog();
                    Utils.showAlertDialog(mContext, "Faild to get Facebook User");
                }

                @Override public void onError(FacebookException error)
                {
                    Log.d("Error", error.toString());
                    dismissLoadingDialog();
                    Utils.showAlertDialog(mContext, "Faild to get Facebook User");
                }
            });
        }
        else
        {
            Utils.showLongToast(mContext,getString(R.string.internet_con));
        }
    }

    /**
     * The Facebook login result comes back through this method, and forwarding it to
     * callbackmanager is what invokes the registered FacebookCallback.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        callbackmanager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tapping the overlay's background hides the overlay, the same as pressing back while it is
     * visible.
     */
    @OnClick(R.id.login_alert_bg) protected void onBgClick()
    {
       alertDialog.setVisibility(View.GONE);
    }

    /**
     * When the keyGoToOrder preference is set, skipping is refused with a toast. Otherwise
     * keyRegistered is stored as false and the tab screen replaces this one.
     */
    @OnClick(R.id.alert_button_top) protected void onSkipClick()
    {
        if (Preferences.getBooleanPreference("keyGoToOrder", mContext))
        {
            Utils.showLongToast(mContext, MSApplication.getAppString(R.string.dialog_errorstring_cannot_skip_registration));
        }
        else
        {
            Preferences.setBooleanPreference("keyRegistered", false, mContext);

            try
            {
                startActivity(new Intent(mContext, TabBarActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
                finish();
            }
            catch(Exception e) {}
        }
    }

    /**
     * Opens the join screen with no email extra, unlike the 404 path in onLoginClick, and finishes
     * this screen.
     */
    @OnClick(R.id.alert_button_bot) protected void onRegisterClick()
    {
    	try
        {
            startActivity(new Intent(mContext, JoinActivity.class));
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
            finish();
        }
        catch(Exception e) {}
    }

    /**
     * If the overlay is visible, back only hides it; the next back leaves the screen. When
     * keyGoToOrder is set, the exit uses the left-to-right slide instead of the default
     * transition.
     */
    @Override public void onBackPressed()
    {
        if(alertDialog.getVisibility() == View.VISIBLE)
        {
            alertDialog.setVisibility(View.GONE);
        }
        else
        {
            finish();
            if (Preferences.getBooleanPreference("keyGoToOrder", mContext))
            {
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
            }
        }
    }
}
