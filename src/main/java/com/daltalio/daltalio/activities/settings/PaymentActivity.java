/*
 * Payment-details screen that collects a card number, CVV, zip and expiry date, and enables Save
 * only when all four pass their checks. Each text handler re-reads its field, sets a per-field
 * flag and calls enableSaveButton, which ANDs the four flags. The expiry date is picked through
 * two sliding list panels, month first and then year, which write month and year and set expCheck.
 * A KeyboardHelper callback hides the terms link while the soft keyboard is open. onCreate must
 * set the layout and bind the views before init, because init touches the bound fields.
 */
package com.daltalio.daltalio.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.utils.KeyboardHelper;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The four check flags start false, so Save stays disabled until every field has been validated at
 * least once.
 */
public class PaymentActivity extends EasyContextActivity implements KeyboardHelper.KeyboardListener {
    private Context mContext;
    /**
     * These hold the last trimmed values read from the inputs; month and year stay null until they
     * are picked from the lists.
     */
    String creditCardNumber,cvvNumber,month,year,zipCode,expDate;
    boolean cardCheck,cvvCheck,zipCheck,expCheck;
    @Bind(R.id.actionbar_title)TextView actionBarTitle;
    @Bind(R.id.payment_layout)LinearLayout paymentLayout;
    @Bind(R.id.payment_actionbar_layout)RelativeLayout actionBar;
    @Bind(R.id.payment_card)EditText creditCardEt;
    @Bind(R.id.payment_cvv)EditText cvvEt;
    @Bind(R.id.payment_zip)EditText zipEt;
    @Bind(R.id.payment_exp)EditText expEt;
    @Bind(R.id.payment_save)Button saveButton;
    @Bind(R.id.payment_terms)TextView termsButton;
    @Bind(R.id.payment_root)RelativeLayout rootLayout;
    @Bind(R.id.payment_month_layout)RelativeLayout monthLayout;
    @Bind(R.id.payment_year_layout)RelativeLayout yearLayout;
    @Bind(R.id.payment_month_listview)ListView monthListView;
    @Bind(R.id.payment_year_listview) ListView yearListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        mContext = this;
        ButterKnife.bind(this);
        // KeyboardHelper gets the content root and the display height, and reports open and close
        // through the two callbacks below; the instance is not stored here.
        new KeyboardHelper(findViewById(android.R.id.content), getWindowManager().getDefaultDisplay().getHeight(),this);
        init();
    }

    @Override
    public void OnKeyboardOpened() {
        termsButton.setVisibility(View.GONE);
    }

    @Override
    public void OnKeyboardClosed() {
        termsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after binding in onCreate, so every bound field is set by this point.
     */
    private void init(){
        actionBarTitle.setText(getString(R.string.payment_info));
        // Disabled from the start to match the initial false flags; the background changes only
        // through enableSaveButton.
        saveButton.setEnabled(false);
        ViewUtils.setTouchAnimation(new View[]{saveButton,termsButton});
        // A position in the month list maps directly to the month number, so getMonths must keep
        // January through December order.
        monthListView.setAdapter(new ArrayAdapter<>(mContext,R.layout.payment_list_item,getMonths()));
        monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Gives a zero-padded, one-based month: position 0 becomes "01" and position 11
                // becomes "12".
                month = String.format("%02d",(position + 1));
                // The month panel jumps away instantly (duration 0) while the year panel slides up
                // over 300 ms, so the two steps read as one picker.
                monthLayout.animate().translationY(monthLayout.getHeight()).setDuration(0).start();
                yearLayout.animate().translationY(0).setDuration(300).start();
            }
        });
        yearListView.setAdapter(new ArrayAdapter<>(mContext,R.layout.payment_list_item,getYears()));
        yearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Rebuilds the year list instead of reading the adapter; positions match the
                // adapter as long as the calendar year has not changed since init.
                List<String> years = PaymentActivity.this.getYears();
                year = years.get(position);
                yearLayout.animate().translationY(yearLayout.getHeight()).setDuration(300).start();
                // With month "03" and year Y the field shows "03/Y"; expDate is then read back
                // from the field.
                expEt.setText(month + "/" + year );
                expDate = expEt.getText().toString();
                expCheck = true;
                // expCheck is set before re-evaluating, so Save turns on here if the other three
                // fields are already valid.
                enableSaveButton();
                termsButton.setVisibility(View.VISIBLE);
            }
        });
        // Posting defers the step until after layout, when getHeight returns real sizes; each
        // panel is then moved down by its own height, out of its resting place.
        monthLayout.post(new Runnable() {
            @Override
            public void run() {
                monthLayout.animate().translationY(monthLayout.getHeight()).setDuration(0).start();
                yearLayout.animate().translationY(yearLayout.getHeight()).setDuration(0).start();
            }
        });

    }

    /**
     * Save is enabled only when all four flags are true.
     */
    private void enableSaveButton(){
        enableSaveButton(cardCheck && cvvCheck && zipCheck && expCheck);
    }

    /**
     * The background and the enabled state change together, so the blue or grey look matches
     * whether the button responds.
     */
    private void enableSaveButton(boolean b){
        if(b)
            saveButton.setBackground(ContextCompat.getDrawable(mContext,R.drawable.rounded_view_blue));
        else
            saveButton.setBackground(ContextCompat.getDrawable(mContext,R.drawable.rounded_view_grey));
        saveButton.setEnabled(b);
    }

    private List<String> getMonths(){
        List<String> months = new ArrayList<>();
        months.add(getString(R.string.january));
        months.add(getString(R.string.february));
        months.add(getString(R.string.march));
        months.add(getString(R.string.april));
        months.add(getString(R.string.may));
        months.add(getString(R.string.june));
        months.add(getString(R.string.july));
        months.add(getString(R.string.august));
        months.add(getString(R.string.september));
        months.add(getString(R.string.october));
        months.add(getString(R.string.november));
        months.add(getString(R.string.december));
        return months;
    }

    /**
     * Builds twenty entries, i = 0..19: current year Y gives Y through Y+19.
     */
    private List<String> getYears(){
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        List<String> years = new ArrayList<>();
        for (int i = 0; i <= 19; i++)
            years.add(Integer.toString(currentYear + i));
        return years;
    }

    @OnTextChanged(value = R.id.payment_card,callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onCardNumberChanged(){
        // The value is trimmed, so whitespace-only input counts as empty.
        creditCardNumber = creditCardEt.getText().toString().trim();
        // Any non-blank text passes, since a length below 1 means empty; no further card-number
        // check is made here.
        if(Utils.textIsNullOrEmpty(creditCardNumber) || creditCardNumber.length() < 1)
            cardCheck = false;
        else
            cardCheck = true;
        enableSaveButton();
    }

    @OnTextChanged(value = R.id.payment_cvv,callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onCvvNumberChanged(){
        cvvNumber = cvvEt.getText().toString().trim();
        // The CVV needs at least 2 characters after trimming.
        if(Utils.textIsNullOrEmpty(cvvNumber) || cvvNumber.length() < 2)
            cvvCheck = false;
        else
            cvvCheck = true;
        enableSaveButton();
    }

    @OnTextChanged(value = R.id.payment_zip,callback =  OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onZipCodeChanged(){
        zipCode = zipEt.getText().toString().trim();
        // The zip needs at least 5 characters: "1234" fails and "12345" passes.
        if(Utils.textIsNullOrEmpty(zipCode) || zipCode.length() < 5)
            zipCheck = false;
        else
            zipCheck = true;
        enableSaveButton();
    }

    /**
     * Hides the keyboard so it does not cover the panel, then slides the month panel in. INVISIBLE
     * keeps the terms link's space, unlike GONE. Resetting expCheck turns Save off until a year is
     * chosen again.
     */
    @OnClick(R.id.payment_exp) protected void onExpDateClick(){
        Utils.hideSoftKeyboard(mContext,expEt);
        termsButton.setVisibility(View.INVISIBLE);
        monthLayout.animate().translationY(0).setDuration(300).start();
        expCheck = false;
        enableSaveButton();
    }

    /**
     * Parses month, year and zip as integers; a null or non-numeric value makes parseInt throw,
     * and the exception is caught and logged under the class name.
     */
    @OnClick(R.id.payment_save) protected void onSaveClick(){
        Utils.hideSoftKeyboard(mContext,saveButton);
        try{
            int monthNo = Integer.parseInt(month);
            int yearNo = Integer.parseInt(year);
            int zipNo = Integer.parseInt(zipCode);
        }catch (Exception e){
            Log.e(getClass().getName(),String.valueOf(e.getMessage()));
        }
    }

    /**
     * Opens the terms page in whichever app handles ACTION_VIEW for that address.
     */
    @OnClick(R.id.payment_terms) protected void onTermsClick(){
        Utils.hideSoftKeyboard(mContext,termsButton);
        String url = "http://www.app-vendor.example/terms-of-service.html";
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
    }

    /**
     * Cancel on the month panel slides it away, scrolls its list back to the top and empties the
     * expiry field.
     */
    @OnClick(R.id.payment_cancel_button) protected void onCancelClick(){
        termsButton.setVisibility(View.VISIBLE);
        monthListView.smoothScrollToPosition(0);
        monthLayout.animate().translationY(monthLayout.getHeight()).setDuration(300).start();
        expEt.getText().clear();
    }

    /**
     * Cancel on the year panel also clears expCheck and re-evaluates, so Save turns off.
     */
    @OnClick(R.id.payment_cancel_year_button) protected void onCancelYearClick(){
        termsButton.setVisibility(View.VISIBLE);
        yearListView.smoothScrollToPosition(0);
        yearLayout.animate().translationY(yearLayout.getHeight()).setDuration(300).start();
        expEt.getText().clear();
        expCheck = false;
        enableSaveButton();
    }

    /**
     * Tapping the background dismisses the soft keyboard.
     */
    @OnClick(R.id.payment_root) protected void onRootClick(){
        Utils.hideSoftKeyboard(mContext,rootLayout);
    }

    @OnClick(R.id.actionbar_left_icon)protected void onBackClick(){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_right);
        this.finish();
    }
}
