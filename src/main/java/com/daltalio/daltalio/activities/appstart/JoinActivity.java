/*
 * Runs the sign-up form: six inputs are checked on every text change, each setting a boolean flag
 * and colouring its underline grey when valid or red when not. After every check, enableButton
 * enables the continue button only when all six flags are true. A country picker supplies the
 * region code used to parse and format the phone number with libphonenumber, and changing the
 * country revalidates the phone. Continue sends the collected values through
 * UsersAPI.registerUser; a valid user response is stored before moving to WelcomeActivity, and any
 * other outcome shows an alert. Both back paths return to LoginActivity.
 */
package com.daltalio.daltalio.activities.appstart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.crashlytics.android.Crashlytics;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.User;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.utils.KeyboardHelper;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinActivity extends EasyContextActivity {

    @Bind(R.id.activity_join_actionbar) LinearLayout actionBar;
    @Bind(R.id.join_firstname) EditText firstNameEdittext;
    @Bind(R.id.join_lastname) EditText lastNameEdittext;
    @Bind(R.id.join_email) EditText emailEdittext;
    @Bind(R.id.join_password) EditText passwordEdittext;
    @Bind(R.id.join_confirmpassword) EditText confirmPasswordEdittext;
    @Bind(R.id.signin_button) Button continueButton;
    @Bind(R.id.basic_actionbar_right_icon) ImageView rightActionBarIcon;
    @Bind(R.id.basic_actionbar_left_icon) ImageView leftActionBarIcon;
    @Bind(R.id.join_layout) ScrollView joinLayout;
    @Bind(R.id.rootLayout) RelativeLayout rootLayout;
    @Bind(R.id.male_female_text) TextView maleFemale;
    @Bind(R.id.signin_facebook_button) Button signinFacebook;
    @Bind(R.id.join_phone_number) EditText phoneNumber;
    @Bind(R.id.country_phone) TextView countryPhone;
    @Bind(R.id.country_flag) ImageView countryFlag;
    @Bind(R.id.first_name_line) View firstNameLine;
    @Bind(R.id.last_name_line) View lastNameLine;
    @Bind(R.id.email_line) View emailLine;
    @Bind(R.id.phone_line) View phoneLine;
    @Bind(R.id.password_line) View passwordLine;
    @Bind(R.id.repeat_line) View repeatLine;

    /**
     * Latest trimmed values captured by the text handlers; onButtonClick sends these, not the live
     * field text. phone holds the international format or null, and gender holds the label text
     * currently shown.
     */
    String firstName, lastName, email, password, confirmPassword, gender, phone;
    /**
     * One validity flag per input, kept in step with the underline colours; checkEditTexts joins
     * all six with AND.
     */
    boolean firstNameCheck, lastNameCheck, passwordCheck, confirmPasswordCheck, emailCheck, phoneCheck;

    private Context mContext;
    private CountryPicker mCountryPicker;
    /**
     * Upper-case region code used as the default region when parsing the phone number, so digits
     * typed without a leading plus are read as a number of that country.
     */
    String selectedCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        mContext = this;
        // Binding must come before any field use below, including reading the gender label.
        ButterKnife.bind(this);

        // The starting gender is whatever label the layout shows, so it is what gets sent if the
        // user never taps the toggle.
        gender = maleFemale.getText().toString();

        // Every input starts invalid, so the button stays disabled until each field has passed its
        // own check.
        firstNameCheck = false;
        lastNameCheck = false;
        emailCheck = false;
        phoneCheck = false;
        passwordCheck = false;
        confirmPasswordCheck = false;

        continueButton.setOnTouchListener(ViewUtils.tl_animation);

        new KeyboardHelper(rootLayout, getWindowManager().getDefaultDisplay().getHeight(), new KeyboardHelper.KeyboardListener() {
            @Override
            public void OnKeyboardOpened() {
            }

            @Override
            public void OnKeyboardClosed() {
            }
        });

        // initViews must run before the email prefill below, because setText fires the email
        // watcher, and that watcher ends in enableButton, which needs continueButton already
        // bound.
        initViews();
        // With all flags still false, this disables the continue button.
        enableButton();

        if (getIntent() != null) {
            String email = getIntent().getStringExtra("email");
            if (email != null) {
                // The passed email is trimmed and lower-cased before insertion; the watcher then
                // validates it and can set emailCheck to true before the user types anything.
                emailEdittext.setText(email.trim().toLowerCase());
            }
        }


        // Stores null as the current user at the start of registration; a successful response is
        // later saved through the same call.
        Preferences.setCurrentUser(mContext, null);
    }

    @Override
    protected void onSessionExpired() {
        Log.e("JOIN_ACTIVITY", "onSessionExpired()");
    }

    private void initViews() {
        ViewUtils.setTouchAnimation(new View[]{continueButton, signinFacebook});
        rightActionBarIcon.setVisibility(View.INVISIBLE);
        leftActionBarIcon.setImageResource(R.drawable.female_back_btn);

        // Masks both password inputs, so the typed characters are hidden on screen.
        passwordEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // A single picker instance is created here and shown again by both the flag and the
        // dial-code taps.
        mCountryPicker = CountryPicker.newInstance("Select Country");
        // The initial flag, dial code and region are taken from the picker's guess of the user's
        // country, so phone validation has a region before any manual choice.
        Country country = mCountryPicker.getUserCountryInfo(this);
        countryFlag.setImageResource(country.getFlag());
        // The dial code is shown in parentheses; for example a code of +44 is displayed as (+44).
        countryPhone.setText("(" + country.getDialCode() + ")");
        selectedCode = country.getCode().toUpperCase();
        mCountryPicker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                countryFlag.setImageResource(flagDrawableResID);
                countryPhone.setText("(" + dialCode + ")");
                // After updating the flag, label and region, the phone is revalidated, because the
                // same digits can be valid for one region and invalid for another.
                selectedCode = code.toUpperCase();
                validatePhoneNumber();
                mCountryPicker.dismiss();
            }
        });
    }

    private void enableButton() {
        if (checkEditTexts()) {
            ViewUtils.setButtonEnabled(continueButton, true);
        } else {
            ViewUtils.setButtonEnabled(continueButton, false);
        }
    }

    /**
     * Returns true only when all six inputs passed their last check; a single false flag keeps the
     * button disabled.
     */
    private boolean checkEditTexts() {
        return firstNameCheck && lastNameCheck && emailCheck && passwordCheck && confirmPasswordCheck && phoneCheck;
    }

    @OnTextChanged(value = R.id.join_firstname, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onFirstNameTextChanged() {
        // Trimming means input made only of spaces counts as empty, so the flag becomes false and
        // the line turns red.
        firstName = firstNameEdittext.getText().toString().trim();
        if (!Utils.textIsNullOrEmpty(firstName)) {
            firstNameCheck = true;
            firstNameLine.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.daltalio_trans_grey, null));
        } else {
            firstNameCheck = false;
            firstNameLine.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.daltalio_red, null));
        }
        enableButton();
    }

    @OnTextChanged(value = R.id.join_lastname, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onLastNameTextChanged() {
        lastName = lastNameEdittext.getText().toString().trim();
        if (!Utils.textIsNullOrEmpty(lastName)) {
            lastNameCheck = true;
            lastNameLine.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.daltalio_trans_grey, null));
        } else {
            lastNameCheck = false;
            lastNameLine.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.daltalio_red, null));
        }
        enableButton();
    }

    @OnTextChanged(value = R.id.join_email, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onEmailTextChanged() {
        email = emailEdittext.getText().toString().trim();
        // Besides being non-empty, the trimmed text must fully match Android's
        // Patterns.EMAIL_ADDRESS.
        if (!Utils.textIsNullOrEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailCheck = true;
            emailLine.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.daltalio_trans_grey, null));
        } else {
            emailCheck = false;
            emailLine.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.daltalio_red, null));
        }
        enableButton();
    }

    @OnTextChanged(value = R.id.join_phone_number, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onPhoneTextChanged() {
        validatePhoneNumber();
    }

    /**
     * Parses the trimmed input with selectedCode as the default region. phone keeps the
     * international format only when isValidNumber accepts the parsed number; otherwise it is set
     * to null. Empty or non-numeric input makes parse throw NumberParseException, which also
     * leaves phone null. phoneCheck and the line colour follow from whether phone ends up
     * non-empty.
     */
    private void validatePhoneNumber() {
        PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();

        try {
            Phonenumber.PhoneNumber pn = pnu.parse(phoneNumber.getText().toString().trim(), selectedCode);
            phone = pnu.format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            if (pnu.isValidNumber(pn)) {
                phone = pnu.format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            }
            else {
                phone = null;
            }

        } catch (NumberParseException e) {
            phone = null;
            e.printStackTrace();
        }

        if (!Utils.textIsNullOrEmpty(phone)) {
            phoneCheck = true;
            phoneLine.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.daltalio_trans_grey, null));
        } else {
            phoneCheck = false;
            phoneLine.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.daltalio_red, null));
        }
        enableButton();
    }

    @OnTextChanged(value = R.id.join_password, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onPasswordTextChanged() {
        // Any password edit first clears the confirmation. That clear fires onConfirmPwTextChanged
        // on empty text, which sets its flag to false and its line to red, so the confirmation
        // must be retyped against the new password.
        confirmPasswordEdittext.getText().clear();
        password = passwordEdittext.getText().toString().trim();
        if (!Utils.textIsNullOrEmpty(password)) {
            passwordCheck = true;
            passwordLine.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.daltalio_trans_grey, null));
        } else {
            passwordCheck = false;
            passwordLine.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.daltalio_red, null));
        }
        enableButton();
    }

    @OnTextChanged(value = R.id.join_confirmpassword, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onConfirmPwTextChanged() {
        confirmPassword = confirmPasswordEdittext.getText().toString().trim();
        // Both values are trimmed before comparison, so a confirmation that differs from the
        // password only by surrounding spaces still matches.
        if (!Utils.textIsNullOrEmpty(confirmPassword) && confirmPassword.equals(password)) {
            confirmPasswordCheck = true;
            repeatLine.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.daltalio_trans_grey, null));
        } else {
            confirmPasswordCheck = false;
            repeatLine.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.daltalio_red, null));
        }
        enableButton();
    }

    @OnClick(R.id.male_female_layout)
    protected void onMaleFemaleClick() {
        // If the label equals the male string it switches to female; any other label, including an
        // initial one that is neither string, switches to male.
        if (maleFemale.getText().toString().equals(getResources().getString(R.string.male))) {
            gender = getResources().getString(R.string.female);
            maleFemale.setText(gender);
        } else {
            gender = getResources().getString(R.string.male);
            maleFemale.setText(gender);
        }
    }

    /**
     * Sends the stored values from the last text changes. The display name is first and last name
     * joined by one space, so Ann and Lee become "Ann Lee".
     */
    @OnClick(R.id.signin_button)
    protected void onButtonClick() {
        Utils.hideSoftKeyboard(mContext, continueButton);
        try {
            // The loading dialog is dismissed on success, on failure, and when registerUser itself
            // throws.
            showLoadingDialog();
            UsersAPI.registerUser(mContext, email, phone, password, firstName, lastName, firstName + " " + lastName, gender, new RequestListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.e("REGISTER", response.toString());
                    dismissLoadingDialog();
                    User user = new User(response);
                    // A response that does not form a valid User is routed through onFailure with
                    // -1 and null, so it gets the same dismiss-and-alert path as a server error.
                    if (user.isValid()) {
                        // The response is saved as the current user and its id is set as the
                        // Crashlytics identifier before the welcome screen opens.
                        Preferences.setCurrentUser(mContext, response);
                        Crashlytics.setUserIdentifier(user.getId());
                        Intent intent = new Intent(mContext, WelcomeActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
                        // Finishing removes the form from the back stack, so back from the welcome
                        // screen does not return here.
                        finish();
                    } else {
                        onFailure(-1, null);
                    }
                }

                @Override
                public void onSuccess(JSONArray response) {
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    Log.e("REGISTER", response + " " + statusCode);
                    dismissLoadingDialog();
                    Utils.showDefaultAlertDialog(mContext);
                }
            });
        } catch (Exception e) {
            // An exception while starting the request only dismisses the dialog; no alert is shown
            // in this path.
            dismissLoadingDialog();
        }
    }

    @OnClick(R.id.signin_facebook_button)
    protected void onFacebookClick() {
    }

    @OnClick(R.id.country_flag)
    protected void onCountryFlagClick() {
        mCountryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
    }

    @OnClick(R.id.country_phone)
    protected void onCountryPhoneClick() {
        mCountryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
    }

    @OnClick(R.id.basic_actionbar_left_icon)
    protected void onBackClick() {
        onBackPressed();
    }

    /**
     * System back and the toolbar back icon both open LoginActivity with a left-slide animation
     * and finish this screen, instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
        finish();
    }
}
