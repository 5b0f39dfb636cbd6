/*
 * Lets a signed-in, non-trial user enter a card, checks it locally, turns it into a Stripe token,
 * registers it on the server and then leaves the screen. onCreateView wires the back button, the
 * save button and a text watcher that keeps the expiry in MM/YYYY form; when the payment-info
 * request succeeds, the fields are filled with masks. Saving builds a Card from the fields, with
 * the expiry parsed by getExpMonth and getExpYear, shows a loading dialog, requests a token, and
 * calls UsersAPI.addStripeCustomer before close(true). close finishes a hosting
 * PaymentDetailsActivity and otherwise steps the settings tab back.
 */
package com.daltalio.daltalio.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.order.request.PaymentDetailsActivity;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.fragments.SettingsTabFragment;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditPaymentFragment extends Fragment {

        /**
         * The save listener, the text watcher and setFildsInput all read and write these same four
         * views.
         */
        private EditText cardNumber;
        private EditText cvv;
        private EditText expirationDate;
        private EditText zip;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

            final View v = inflater.inflate(R.layout.edit_payment_fragment, container, false);
            // An exception anywhere in the setup below is caught, and the view is returned with
            // whatever was wired up to that point.
            try {

                RelativeLayout backButton = (RelativeLayout) v.findViewById(R.id.actionbar_back_button);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // false means leaving without saving, so a hosting
                            // PaymentDetailsActivity finishes without setting a result.
                            close(false);
                        }catch(Exception e){
                        }
                    }
                });
                TextView titleBottomLine = (TextView) v.findViewById(R.id.actionbar_titel_bottom_line);
                titleBottomLine.setText(R.string.edit_payment);


                cardNumber = (EditText) v.findViewById(R.id.edit_credit_card);
                cvv        = (EditText)v.findViewById(R.id.edit_cvv);
                expirationDate = (EditText)v.findViewById(R.id.edit_expiration_date);
                zip        = (EditText)v.findViewById(R.id.edit_zip);
                Button savePayment = (Button)v.findViewById(R.id.save_payment_button);

                savePayment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A missing user or a trial user gets the not-logged-in alert and nothing
                        // is sent.
                        if (Preferences.getCurrentUser(getActivity()) != null
                                && !Preferences.getCurrentUser(getActivity()).isTrialUser()) {
                            final String cardNumberString = cardNumber.getText().toString().trim();
                            final String cvvString = cvv.getText().toString().trim();
                            final String zipString = zip.getText().toString().trim();

                            // Unparseable expiry parts come back as 0, so a partial date such as
                            // "12/" yields month 12 and year 0 and is left for validateCard to
                            // judge.
                            Card card = new Card(
                                    cardNumberString,
                                    getExpMonth(expirationDate),
                                    getExpYear(expirationDate),
                                    cvvString);

                            boolean validation = card.validateCard();
                            if (validation) {
                                try {

                                    // Each path below that ends the attempt dismisses this dialog:
                                    // server success, server failure, token error and the
                                    // authentication exception.
                                    showLoadingDialog();

                                    // A new Stripe client is created on every save; its
                                    // constructor can throw the AuthenticationException caught
                                    // below.
                                    Stripe stripe = new Stripe("YOUR_STRIPE_PUBLISHABLE_KEY");

                                    stripe.createToken(card, new TokenCallback() {
                                        @Override
                                        public void onSuccess(Token token) {
                                            // Only the token id, the last four characters of the
                                            // typed card number and the zip go to this API; the
                                            // full number and CVV are not passed to it.
                                            UsersAPI.addStripeCustomer(getActivity(), token.getId(), cardNumberString.substring(cardNumberString.length() - 4), zipString, new RequestListener() {
                                                // Either reply shape counts as success.
                                                @Override
                                                public void onSuccess(JSONObject jsonObject)
                                                {
                                                    success();
                                                }

                                                @Override
                                                public void onSuccess(JSONArray jsonArray)
                                                {
                                                    success();
                                                }

                                                @Override
                                                public void onFailure(int statusCode, String message) {
                                                    // A server failure shows the server's own message to
                                                    // the user.
                                                    dismissLoadingDialog();
                                                    Utils.showAlertDialog(getActivity(), message);
                                                }

                                                private void success()
                                                {
                                                    dismissLoadingDialog();

                                                    try
                                                    {
                                                        // After a successful save, the app returns to the
                                                        // previous screen.
                                                        close(true);
                                                    }
                                                    catch (Exception e){}
                                                }

                                            });
                                        }

                                        @Override
                                        public void onError(Exception exception) {
                                            dismissLoadingDialog();
                                            // A token error is only logged, so the user sees the
                                            // dialog close with no message.
                                            Log.e("StripeError", String.valueOf(exception.getMessage()));
                                        }
                                    });
                                } catch (AuthenticationException e) {
                                    Log.e("StripeAuthError", String.valueOf(e.getMessage()));
                                    dismissLoadingDialog();
                                }
                            } else {
                                Utils.showAlertDialog(getActivity(), "Invalid Card. Try Again please.");
                            }
                        } else {
                            Utils.showAlertDialog(getActivity(), "You're not logged in.");
                        }
                    }
                });

                // Masks appear only for signed-in non-trial users, and only after the payment-info
                // request succeeds; the response content itself is not read.
                if(Preferences.getCurrentUser(getActivity()) != null) {
                    if (!Preferences.getCurrentUser(getActivity()).isTrialUser()) {
                        UsersAPI.getUserMePaymentInfo(getActivity(), new RequestListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                setFildsInput();
                            }

                            @Override
                            public void onSuccess(JSONArray jsonArray) {
                                setFildsInput();
                            }

                            @Override
                            public void onFailure(int statusCode, String message) { }
                        });
                    }
                }

                // Keeps the expiration date in MM/YYYY form while typing and deleting
                expirationDate.addTextChangedListener(new TextWatcher() {

                    // State carried from beforeTextChanged to afterTextChanged: len and textBofore
                    // hold the text before the edit, cursor holds the edit start, and setTo holds
                    // text to force back. A non-empty setTo also marks the change made by the
                    // watcher's own setText, which re-enters this watcher.
                    int len = 0;
                    String setTo = "";
                    String textBofore = "";
                    int cursor = 0;

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                        String str = expirationDate.getText().toString();
                        textBofore = str;
                        len = str.length();
                        int indexOf = str.indexOf("/");
                        // A non-empty setTo means this call comes from the watcher's own setText,
                        // so it is cleared and the delete check and cursor update are skipped; len
                        // and textBofore have already been overwritten above.
                        if ( setTo.length() > 0 ){
                            setTo = "";
                            return;
                        }
                        else if (  (start < 3 && indexOf > -1 && indexOf > 1 && len > 2) || (start < 2 && len == 2) ){
                            // delete character case
                            setTo = str;
                        }
                        // cursor is where the edit begins and is used to place the cursor after a
                        // reset.
                        cursor = start;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        String str = expirationDate.getText().toString();
                        if (len > str.length() ){
                            // backspace case
                            if ( textBofore.contains("/") && ! str.contains("/") && str.length() > 2){
                                expirationDate.setText(textBofore);
                                try {
                                    expirationDate.setSelection(cursor + 1);
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else if (setTo.length() == 0 ){
                            int indexOf = str.indexOf("/");
                            // Typing the second digit, e.g. "12", appends a slash to give "12/"
                            // with the cursor at the end; the nested call made by this setText
                            // finds setTo set, clears it and changes nothing.
                            if (  str.length() == 2 && ! str.contains("/") ){
                                setTo = str + "/";
                                expirationDate.setText(setTo );
                                expirationDate.setSelection(expirationDate.getText().length());
                            } else
                            if (   str.length() == 3 && ! str.contains("/") ){
                                String f = str.substring(0, 2),
                                        n = str.substring(2, 3);
                                setTo = f + "/" + n;
                                expirationDate.setText( setTo );
                                expirationDate.setSelection(expirationDate.getText().length());
                            } else if ( str.contains("/") && textBofore.length() > 0 && str.length() > indexOf + 5){
                                setTo = textBofore;
                                expirationDate.setText( textBofore );
                                try {
                                    expirationDate.setSelection(cursor);
                                } catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        else if (len < str.length()){
                            expirationDate.setText(setTo );
                            expirationDate.setSelection(cursor);
                        }
                        else {
                            // Same length with setTo pending, as when a character is replaced: the
                            // pending text is dropped and the edit is kept.
                            setTo = "";
                            return;
                        }
                    }
                });

            }catch(Exception e){
            }

            return v;
        }

        private int getExpMonth(EditText edt)
        {
            int valueInt = 0;
            String editValue = edt.getText().toString().trim();
            if(editValue.length()>=2)
            {
                try
                {
                    valueInt = Integer.valueOf(editValue.substring(0,2));
                }
                catch (Exception e){}
            }
            return valueInt;
        }

        /**
         * Takes the last four characters as the year once there are at least seven, e.g. "07/2026"
         * gives 2026; "07/26" is too short and gives 0, as do non-digits.
         */
        private int getExpYear(EditText edt)
        {
            int valueInt = 0;
            String editValue = edt.getText().toString().trim();
            if(editValue.length()>=7)
            {
                try
                {
                    valueInt = Integer.valueOf(editValue.substring(editValue.length()-4));

                }
                catch (Exception e){}
            }
            return valueInt;
        }

        /**
         * Fills each field with asterisks rather than stored values; for the expiry mask,
         * getExpMonth and getExpYear both return 0.
         */
        private void setFildsInput()
        {
            cardNumber.setText("*****************");
            cvv.setText("***");
            expirationDate.setText("**/****");
            zip.setText("*****");
        }

        /**
         * Leaves this screen the way its host expects: the settings tab goes back one screen, and
         * PaymentDetailsActivity finishes, with RESULT_OK and "reload" once a card is saved.
         */
        private void close(boolean saved)
        {
            if(getActivity() instanceof PaymentDetailsActivity)
            {
                if(saved)
                {
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("reload", true));
                }
                getActivity().finish();
            }
            else
            {
                SettingsTabFragment.getInstance().lastScreen();
            }
        }

        /**
         * Both dialog helpers cast the host to EasyContextActivity and ignore the exception when
         * the host is another type or is null, so the save flow then runs without a dialog.
         */
        private void showLoadingDialog()
        {
            try
            {
                ((EasyContextActivity)getActivity()).showLoadingDialog();
            }
            catch (Exception e){}
        }

        private void dismissLoadingDialog()
        {
            try
            {
                ((EasyContextActivity)getActivity()).dismissLoadingDialog();
            }
            catch (Exception e){}
        }
}
