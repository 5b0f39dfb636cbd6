/*
 * Shows the user's account details on a settings screen and lets them be edited and stored through
 * Preferences. onCreate binds the views, registers this activity for keyboard open and close
 * callbacks, then runs init, which locks the fields and seeds the date picker with today. init
 * also parks the date picker and the gender panel below their resting place once layout is done.
 * Tapping the birthdate or gender field slides its panel in or out, using the edit button's
 * translationY as the open or closed marker. The datePickerShown and genderShown flags keep each
 * panel from opening while the other is open. The edit button switches between editing and saving,
 * and a save writes each non-empty field to preferences.
 */
package com.daltalio.daltalio.activities.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.utils.KeyboardHelper;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class AccountActivity extends EasyContextActivity implements KeyboardHelper.KeyboardListener{

    private Context mContext;

    @Bind(R.id.account_root)RelativeLayout rootLayout;
    @Bind(R.id.account_actionbar)RelativeLayout actionBar;
    @Bind(R.id.account_layout)LinearLayout accountLayout;
    @Bind(R.id.account_gender_layout)LinearLayout accountGender;
    @Bind(R.id.actionbar_title) TextView actionBarText;
    @Bind(R.id.account_edit) Button button;
    @Bind(R.id.account_male)Button maleButton;
    @Bind(R.id.account_female)Button femaleButton;
    @Bind(R.id.account_cancel)Button cancelButton;
    @Bind(R.id.account_firstname)EditText firstNameEt;
    @Bind(R.id.account_lastname)EditText lastNameEt;
    @Bind(R.id.account_email)EditText emailEt;
    @Bind(R.id.account_gender)TextView genderEt;
    @Bind(R.id.account_dob)TextView birthdateEt;
    @Bind(R.id.datepicker)DatePicker datePicker;
    /**
     * Edit-mode counter: 0 means the fields are locked and the button reads edit, 1 means editing.
     * onButtonClick switches between the two values.
     */
    private int clicker;

    String firstName;
    String lastName;
    String email;
    String gender;
    String birthdate;
    String localeDate;

    /**
     * True while the action bar and account layout are shifted up by the action bar's height; only
     * onBirthdateClick changes it.
     */
    private boolean isOpened = false;

    /**
     * Each panel's toggle method does nothing while the other flag is true, so at most one panel
     * is open at a time.
     */
    private boolean datePickerShown = false;
    private boolean genderShown = false;

    /**
     * Filled with today's date by getLocaleDate and used only to initialise the picker. month is
     * zero-based as in Calendar, so March is 2.
     */
    private int year;
    private int month;
    private int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        mContext = this;
        ButterKnife.bind(this);
        // Passes the content root and the display height to KeyboardHelper, with this activity as
        // the listener for the two callbacks below.
        new KeyboardHelper(findViewById(android.R.id.content), getWindowManager().getDefaultDisplay().getHeight(), this);
        init();
    }

    /**
     * Hides the edit button while the soft keyboard is up and shows it again when the keyboard
     * closes.
     */
    @Override
    public void OnKeyboardOpened() {
        button.setVisibility(View.GONE);
    }

    @Override
    public void OnKeyboardClosed() {
        button.setVisibility(View.VISIBLE);
    }

    private void init(){

        actionBarText.setText(getString(R.string.account_acc));

        ViewUtils.setTouchAnimation(new View[]{button, cancelButton, femaleButton, maleButton});

        if(!(Preferences.getStringPreference("keyDob",mContext)).isEmpty()){
            birthdateEt.setText(Preferences.getStringPreference("keyDob",mContext));
        }

        clicker = 0;

        // The fields stay read-only until the edit button is pressed the first time.
        firstNameEt.setEnabled(false);
        lastNameEt.setEnabled(false);
        emailEt.setEnabled(false);
        genderEt.setEnabled(false);
        birthdateEt.setEnabled(false);
        // Must run before datePicker.init, because it fills year, month and day; otherwise the
        // picker would be initialised with zeros.
        getLocaleDate();
        // Every change in the picker is mirrored into the birthdate field in the device's date
        // format.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                birthdateEt.setText(getDateFromDatePicker());
            }
        });

        // Move the picker panels off screen once their height is known
        datePicker.post(new Runnable() {
            // Before layout, getHeight returns 0 and the panel would not move at all. Duration 0
            // makes the jump instant, so the panel is never seen sliding away on launch.
            @Override
            public void run() {
                datePicker.animate().translationY(datePicker.getHeight()).setDuration(0).start();
            }
        });

        accountGender.post(new Runnable() {
            @Override
            public void run() {
                accountGender.animate().translationY(accountGender.getHeight()).setDuration(0).start();
            }
        });

    }

    /**
     * Closes any open panel by calling its toggle again, which works because each toggle closes
     * when its panel is open.
     */
    @OnClick(R.id.account_root)
    protected void onTouch(){
        Utils.hideSoftKeyboard(mContext, rootLayout);
        if (datePickerShown){
            onBirthdateClick();
        }
        if (genderShown){
            onGenderClick();
        }
    }

    /**
     * Toggles the date picker, doing nothing while the gender panel is open. A button translationY
     * of 0 means the picker is closed. Opening slides the picker to 0 and lifts the button by the
     * picker's height, so a 400 px picker moves the button to -400. It also lifts the action bar
     * and form by the action bar's height. Closing returns everything to 0. The field is filled
     * from the picker even on opening.
     */
    @OnClick(R.id.account_dob)
    protected void onBirthdateClick(){
        if (!genderShown) {
            birthdateEt.setText(getDateFromDatePicker());
            if (button.getTranslationY() == 0) {
                button.animate().translationY(-datePicker.getHeight())
                        .setDuration(300).start();
                datePicker.animate().translationY(0).setDuration(300).start();
                datePickerShown = true;
                // The guard stops the action bar and form from being shifted up a second time.
                if (!isOpened){
                    actionBar.animate().translationY(-actionBar.getHeight()).setDuration(300).start();
                    accountLayout.animate().translationY(-actionBar.getHeight()).setDuration(300).start();
                    isOpened = true;
                }
            } else {
                button.animate().translationY(0).setDuration(300).start();
                datePicker.animate().translationY(datePicker.getHeight()).setDuration(300).start();
                datePickerShown = false;
                actionBar.animate().translationY(0).setDuration(300).start();
                accountLayout.animate().translationY(0).setDuration(300).start();
                isOpened = false;
            }
        }

    }

    /**
     * Toggles the gender panel, doing nothing while the date picker is open. Opening drops the
     * button instantly by its own height; that nonzero translationY is what later marks the panel
     * as open.
     */
    @OnClick(R.id.account_gender)
    protected void onGenderClick(){
        if (!datePickerShown) {
            if (button.getTranslationY() == 0) {
                button.animate().translationY(button.getHeight()).setDuration(0).start();
                accountGender.animate().translationY(0).setDuration(300).start();
                genderShown = true;
            } else {
                button.animate().translationY(0).setDuration(0).start();
                accountGender.animate().translationY(accountGender.getHeight()).setDuration(300).start();
                genderShown = false;
            }
        }
    }

    /**
     * When the panel is open, the toggle closes it, then the chosen label is written into the
     * gender field. onFemale below works the same way.
     */
    @OnClick(R.id.account_male)
    protected void onMaleClick(){
        onGenderClick();
        genderEt.setText(getString(R.string.male));
    }

    @OnClick(R.id.account_female)
    protected void onFemale(){
        onGenderClick();
        genderEt.setText(getString(R.string.female));
    }

    /**
     * Only acts while the button is displaced. If the date picker is the open panel, onGenderClick
     * ignores the call.
     */
    @OnClick(R.id.account_cancel)
    protected void onCancelClick(){
        if (button.getTranslationY() != 0) {
            onGenderClick();
        }
    }

    /**
     * The first press unlocks the fields and relabels the button to save. The second press reads
     * all five fields and stores each non-empty one under its preference key. A field left empty
     * keeps its earlier stored value.
     */
    @OnClick(R.id.account_edit)
    protected void onButtonClick(){
        Utils.hideSoftKeyboard(mContext, button);
        if (clicker == 0){
            button.setText(getString(R.string.account_save));
            firstNameEt.isFocused();
            firstNameEt.setEnabled(true);
            lastNameEt.setEnabled(true);
            emailEt.setEnabled(true);
            genderEt.setEnabled(true);
            birthdateEt.setEnabled(true);
            clicker++;
        }else {
            clicker = 0;
            button.setText(getString(R.string.account_edit));
            Utils.hideSoftKeyboard(mContext, button);

            firstName = firstNameEt.getText().toString();
            lastName = lastNameEt.getText().toString();
            email = emailEt.getText().toString();
            gender = genderEt.getText().toString();
            birthdate = birthdateEt.getText().toString();

            if (!Utils.textIsNullOrEmpty(firstName)){
                Preferences.setStringPreference("keyFirstName", firstName, mContext);
            }
            if (!Utils.textIsNullOrEmpty(lastName)){
                Preferences.setStringPreference("keyLastName", lastName, mContext);
            }
            if (!Utils.textIsNullOrEmpty(email)){
                Preferences.setStringPreference("keyEmail", email, mContext);
            }
            if (!Utils.textIsNullOrEmpty(gender)){
                Preferences.setStringPreference("keyGender", gender, mContext);
            }
            if (!Utils.textIsNullOrEmpty(birthdate)){
                Preferences.setStringPreference("keyDob", birthdate, mContext);
            }
            // After a save, the button is disabled and dimmed to 40% opacity; nothing in this
            // class enables it again.
            button.setEnabled(false);
            button.setAlpha(0.4f);
        }
    }

    /**
     * Builds a Calendar from the picker's year, zero-based month and day, keeping the current time
     * of day from getInstance. It then formats that instant with the device's short date format
     * from android.text.format.DateFormat.
     */
    private String getDateFromDatePicker(){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        Date date = new Date();
        date.setTime(calendar.getTime().getTime());

        DateFormat format = android.text.format.DateFormat.getDateFormat(mContext);
        return format.format(date);
    }

    /**
     * Sets localeDate to today in the device's date format and copies today's day, month and year
     * into the fields used to initialise the picker.
     */
    private void getLocaleDate() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        date.setTime(calendar.getTime().getTime());
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
        localeDate = dateFormat.format(date);

        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year =  calendar.get(Calendar.YEAR);
    }

    @OnClick(R.id.actionbar_left_icon)
    protected void onBackClick (){
        onBackPressed();
    }

    /**
     * Swaps the default exit animation for the slide-in-from-left and slide-out-right pair before
     * the activity finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_right);
        finish();
    }
}
