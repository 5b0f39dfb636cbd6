/*
 * Runs the last step of placing an order: it shows the chosen provider, the selected services and
 * the time, lets the customer apply a promo code, and sends the order. onCreate binds the views,
 * then init reads the intent extras into mProvider, services, mDate and forNow, which every later
 * step reads. init also fills two fragments and requests payment info. The continue button checks
 * the saved address, then takes one of two paths chosen by forNow: an immediate order, allowed
 * only when no order is open, or an appointment request at mDate. Both paths send promoCode, which
 * the promo dialog sets or clears, and a success ends the screen with RESULT_OK.
 */
package com.daltalio.daltalio.activities.order.request;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.order.ProviderRequestedV2Activity;
import com.daltalio.daltalio.api.model.PromoCode;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.api.model.User;
import com.daltalio.daltalio.application.MSLocationActivity;
import com.daltalio.daltalio.fragments.order.BookedServicesFragment;
import com.daltalio.daltalio.fragments.order.OrderSummaryFragment;
import com.daltalio.daltalio.models.Service;
import com.daltalio.daltalio.utils.FilterHelper;
import com.daltalio.daltalio.utils.KeyboardHelper;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.daltalio.views.PicassoImageLoader;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmOrderActivity extends MSLocationActivity {

    @Bind(R.id.actionbar_left_icon)
    View actionbarBackBtn;
    @Bind(R.id.actionbar_title)
    TextView actionbarTitle;
    @Bind(R.id.actionbar_right_icon)
    ImageView actionbarRightIcon;

    @Bind(R.id.activity_confirm_order_continue_btn)
    View confirmBtn;

    @Bind(R.id.activity_confirm_order_order_summary)
    View orderSummary;
    @Bind(R.id.activity_confirm_order_booked_services)
    View bookedServices;
    @Bind(R.id.activity_confirm_order_booked_services_enter_promo_code_button)
    View bookedServicesEnterPromoCodeButton;
    @Bind(R.id.activity_confirm_order_payment_details)
    View paymentDetails;
    @Bind(R.id.activity_confirm_order_payment_details_line1)
    TextView paymentDetailsLine1;
    @Bind(R.id.activity_confirm_order_payment_details_line1_option)
    TextView paymentDetailsLine1Option;
    @Bind(R.id.activity_confirm_order_payment_details_update_payment_details_button)
    View paymentDetailsUpdateButton;

    @Bind(R.id.activity_confirm_order_booked_services_promo_code_summary)
    View promoCodeSummary;
    @Bind(R.id.activity_confirm_order_promo_code_name)
    TextView promoCodeName;
    @Bind(R.id.activity_confirm_order_promo_code_description)
    TextView promoCodeDescription;
    @Bind(R.id.activity_confirm_order_promo_code_total_txt)
    TextView promoCodeTotalTxt;
    @Bind(R.id.activity_confirm_order_promo_code_total_price)
    TextView promoCodeTotalPrice;

    /**
     * Set once in init from the intent extras and not reassigned afterwards. Both order requests
     * read mProvider.getId() and iterate services, so the caller has to supply these extras.
     */
    private Provider mProvider;
    private List<Service> services = new ArrayList<Service>();
    private Date mDate;
    /**
     * Chooses the order path in onConfirmOrderClick: true places an immediate order, false
     * requests an appointment at mDate. It stays false unless the intent carries for_now.
     */
    private boolean forNow = false;
    /**
     * Holds the code text last accepted by the server in the promo dialog. It is null when no code
     * was accepted, after a rejection, or after Cancel, and it is sent unchanged with either order
     * request.
     */
    private String promoCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        // Binding must follow setContentView, because the binder looks up every view in the
        // inflated layout and throws if one is missing. init then relies on the bound fields.
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        ViewUtils.setTouchAnimation(new View[]{actionbarBackBtn, confirmBtn, bookedServicesEnterPromoCodeButton, paymentDetailsUpdateButton});

        actionbarTitle.setText(R.string.confirm_order_title);
        // Extras are read by key: provider, services and time as Serializable values, and for_now
        // as a boolean. A missing extra leaves its field null, except forNow, which keeps false.
        if (getIntent() != null) {
            mProvider = (Provider) getIntent().getSerializableExtra("provider");
            services = (List<Service>) getIntent().getSerializableExtra("services");
            mDate = (Date) getIntent().getSerializableExtra("time");

            if(getIntent().hasExtra("for_now"))
                forNow = getIntent().getBooleanExtra("for_now", false);
        }

        // Falls back to the placeholder image when no provider or no thumbnail URL was passed.
        if (mProvider != null && mProvider.getProfile_pic_thumbnail() != null) {
            PicassoImageLoader picasso = new PicassoImageLoader(mProvider.getProfile_pic_thumbnail());
            picasso.loadMediaCircleThumbnail(mContext, actionbarRightIcon, null);
        } else {
            actionbarRightIcon.setImageResource(R.drawable.profile_placeholder);
        }

        initOrderSummary();
        initBookedServices();
        initPaymentDetails();
    }

    private void initOrderSummary() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("date", mDate);
        bundle.putSerializable("services", (Serializable) services);

        // The replace is committed asynchronously, so the summary fragment is attached only after
        // the transaction runs.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_confirm_order_order_summary,
                        Fragment.instantiate(mContext, OrderSummaryFragment.class.getName(), bundle)).commit();
    }

    private void initBookedServices() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("services", (Serializable) services);

        // The tag booked_services is how the promo dialog later finds this fragment to read the
        // total price. Changing the tag here without changing the lookup makes the promo total
        // fall back to zero.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_confirm_order_booked_services,
                        Fragment.instantiate(mContext, BookedServicesFragment.class.getName(), bundle), "booked_services").commit();
    }

    /**
     * Requests payment info only for a stored user that reports itself valid. A successful
     * response of either shape clears the hint text and does not read the body; a failure shows
     * the update-payment hint instead. The method runs again from onActivityResult when the
     * payment screen asks for a reload.
     */
    private void initPaymentDetails() {
        User mCurrentUser = Preferences.getCurrentUser(mContext);
        if (mCurrentUser != null && mCurrentUser.isValid()) {
            UsersAPI.getUserMePaymentInfo(ConfirmOrderActivity.this, new RequestListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    paymentDetailsLine1Option.setText(null);
                }

                @Override
                public void onSuccess(JSONArray jsonArray) {
                    paymentDetailsLine1Option.setText(null);
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    paymentDetailsLine1Option.setText(R.string.confirm_order_update_payment_details_hint);
                }
            });
        }
    }

    /**
     * Builds a dialog holding one text field, inset 16dp on each side, and checks the entered code
     * with the server when OK is pressed.
     */
    @OnClick(R.id.activity_confirm_order_booked_services_enter_promo_code_button)
    protected void onEnterPromoCodeBtnClick() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(rl);

        final EditText edittext = new EditText(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(Utils.getPixelFromDp(this, 16), 0, Utils.getPixelFromDp(this, 16), 0);
        layout.addView(edittext, lp);

        alert.setMessage(R.string.promocode_alertdialog_titel);
        alert.setView(layout);

        alert.setPositiveButton(R.string.activity_provider_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                KeyboardHelper.hideKeyboard(mContext, edittext);
                // The loading dialog shown here is dismissed in both the success and the failure
                // handler of the promo check.
                showLoadingDialog();

                // The text is sent exactly as typed: no trimming and no empty check happen here.
                String code = edittext.getText().toString();

                UsersAPI.checkPromocode(ConfirmOrderActivity.this, code, new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        dismissLoadingDialog();
                        Log.e("PROMO_CODE", jsonObject.toString());
                        PromoCode promoCodeObj = new PromoCode(jsonObject);

                        // An invalid code reuses onFailure with code -1, so the summary is hidden
                        // and promoCode is cleared exactly as for a failed request.
                        if (promoCodeObj.isValid()) {

                            promoCode = edittext.getText().toString();

                            // Formats with at most one decimal digit: a discount of 10.0 shows as
                            // 10, and 12.5 shows as 12.5.
                            final DecimalFormat decimalFormat = new DecimalFormat("#.#");

                            // Four messages cover the combinations of a percent or dollar discount
                            // that is either limited to one use or not; the formatted amount fills
                            // the chosen message.
                            if (promoCodeObj.isTypePercent()) {
                                if (promoCodeObj.isLimitedToOneUsage()) {
                                    Utils.showAlertDialog(ConfirmOrderActivity.this,
                                            R.string.promocode_percent_limited_to_one_usage,
                                            decimalFormat.format(promoCodeObj.getPercentOff()));
                                } else {
                                    Utils.showAlertDialog(ConfirmOrderActivity.this,
                                            R.string.promocode_percent_not_limited,
                                            decimalFormat.format(promoCodeObj.getPercentOff()));
                                }
                            } else {
                                if (promoCodeObj.isLimitedToOneUsage()) {
                                    Utils.showAlertDialog(ConfirmOrderActivity.this,
                                            R.string.promocode_dollar_limited_to_one_usage,
                                            decimalFormat.format(promoCodeObj.getDollarsOff()));
                                } else {
                                    Utils.showAlertDialog(ConfirmOrderActivity.this,
                                            R.string.promocode_dollar_not_limited,
                                            decimalFormat.format(promoCodeObj.getDollarsOff()));
                                }
                            }


                            // If the fragment is missing or is not a BookedServicesFragment, the
                            // exception is logged and total stays 0, so the shown discounted price
                            // becomes $0.00.
                            double total = 0;
                            try {
                                BookedServicesFragment fragment = (BookedServicesFragment) getSupportFragmentManager().findFragmentByTag("booked_services");
                                total = fragment.getTotalPrice();
                            } catch (Exception e) {
                                Log.e("PROMO_CODE", "failed to get total price from booked services fragment: " + e.getLocalizedMessage());
                            }

                            promoCodeName.setText("Code: " + promoCodeObj.getCode());

                            if (promoCodeObj.isTypePercent()) {
                                promoCodeDescription.setText(String.format(Locale.getDefault(),
                                        getResources().getString(R.string.promocode_description_percent),
                                        decimalFormat.format(promoCodeObj.getPercentOff())));
                                // Shows the total scaled by the share that is not discounted, to
                                // two decimals with a dollar sign.
                                promoCodeTotalPrice.setText(String.format(Locale.getDefault(), "$%.2f",
                                        (100 - promoCodeObj.getPercentOff()) / 100 * total));
                            } else {
                                promoCodeDescription.setText(String.format(Locale.getDefault(),
                                        getResources().getString(R.string.promocode_description_dollar),
                                        decimalFormat.format(promoCodeObj.getDollarsOff())));
                                // The dollar discount is floored at zero. For example, 15 off a
                                // total of 50 shows $35.00, while 40 off a total of 30 shows $0.00
                                // rather than a negative price.
                                promoCodeTotalPrice.setText(String.format(Locale.getDefault(), "$%.2f",
                                        Math.max(0, total - promoCodeObj.getDollarsOff())));
                            }

                            promoCodeSummary.setVisibility(View.VISIBLE);
                        } else {
                            onFailure(-1, null);
                        }
                    }

                    @Override
                    public void onSuccess(JSONArray jsonArray) {

                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        dismissLoadingDialog();
                        promoCodeSummary.setVisibility(View.GONE);
                        promoCode = null;
                        Utils.showAlertDialog(ConfirmOrderActivity.this, R.string.invalid_promocode);
                    }
                });
            }
        });

        // Cancelling also discards any code accepted earlier and hides its summary, so the order
        // goes out without a promo code.
        alert.setNegativeButton(R.string.dialog_string_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                KeyboardHelper.hideKeyboard(mContext, edittext);
                promoCodeSummary.setVisibility(View.GONE);
                promoCode = null;
                dialog.dismiss();
            }
        });

        // Back presses and outside taps cannot close the dialog, so it ends only through OK or
        // Cancel, and each of those hides the keyboard first.
        alert.setCancelable(false);
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    @OnClick(R.id.activity_confirm_order_payment_details_update_payment_details_button)
    protected void onUpdatePaymentDetailsButtonClick() {
        Intent intent = new Intent(this, PaymentDetailsActivity.class);
        // Request code 55 is matched in onActivityResult to decide whether to reload the payment
        // info.
        startActivityForResult(intent, 55);
    }

    @OnClick(R.id.activity_confirm_order_continue_btn)
    protected void onConfirmOrderClick() {
        // needs an address before the booked services request is sent
        if(FilterHelper.getInstance(mContext).getAddress1() != null && FilterHelper.getInstance(mContext).getAddress1().length() > 0 && FilterHelper.getInstance(mContext).getAddressCity() != null && FilterHelper.getInstance(mContext).getAddressCity().length() > 0) {
            // Each order path's success and failure handlers dismiss this loading dialog, and so
            // does the open-order error path.
            showLoadingDialog();
            // The location is the address line, a comma, then zip and city separated by a space.
            // The same string is sent with either order type.
            final String location = String.format("%s, %s %s", FilterHelper.getInstance(this).getAddress1(), FilterHelper.getInstance(this).getAddressZip(), FilterHelper.getInstance(this).getAddressCity());
            if(forNow) {
                // an ON-DEMAND order is only placed when the customer has no open order
                UsersAPI.getOpenedOrder(mContext, new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                    }

                    @Override
                    public void onSuccess(JSONArray jsonArray) {
                        // An empty array means there is no open order, so the immediate order goes
                        // ahead. Any listed order, or a failed lookup, blocks it with the
                        // already-pending message.
                        if(jsonArray.length() == 0) {
                            placeOrderForNow(location);
                        } else {
                            showErrorOnDemandOrderAlreadyPending();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        showErrorOnDemandOrderAlreadyPending();
                    }

                    private void showErrorOnDemandOrderAlreadyPending() {
                        dismissLoadingDialog();
                        Utils.showAlertDialog(mContext, R.string.error_message_on_demand_order_already_pending);
                    }
                });
            } else {
                requestAppointment(location);
            }
        } else {
            Utils.showAlertDialog(mContext, R.string.error_message_default_error_location);
        }
    }

    /**
     * Sends the time as a UTC timestamp to the minute with a literal Z, so 2:30 pm UTC gives a
     * time part of T14:30Z. The same value is passed as both the start and the end.
     */
    private void requestAppointment(@NonNull final String location) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        df.setTimeZone(tz);
        String ISODate = df.format(mDate);

        JSONArray jsonServices = new JSONArray();
        // Only the service IDs go to the server, in the list's order.
        for (Service service : services) {
            jsonServices.put(service.getServiceID());
        }

        UsersAPI.requestProviderAppointment(this, mProvider.getId(), ISODate, ISODate, location, promoCode, jsonServices, new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                success();
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                success();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                Utils.showAlertDialog(ConfirmOrderActivity.this, "Could not confirm this Order. Try again later.");
                dismissLoadingDialog();
            }

            // Either response shape counts as success. The confirmation names the provider's first
            // name, and the screen closes with a result only when the user taps okay.
            private void success() {
                dismissLoadingDialog();
                Utils.showAlertDialog(mContext, String.format(Locale.getDefault(),
                        getResources().getString(R.string.confirm_order_appointment_requested),
                        mProvider.getFirst_name()), R.string.dialog_string_okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithResult();
                    }
                });
            }
        });
    }

    /**
     * Sends an immediate order with the same provider, location, promo code and service IDs as an
     * appointment, but with no time.
     */
    private void placeOrderForNow(@NonNull final String location) {
        JSONArray jsonServices = new JSONArray();
        for (Service service : services) {
            jsonServices.put(service.getServiceID());
        }

        UsersAPI.providerPlaceNewOrder(this, mProvider.getId(), location, promoCode, jsonServices, new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                success();
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                success();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                dismissLoadingDialog();
                Utils.showAlertDialog(ConfirmOrderActivity.this, "Could not confirm this Order. Try again later.");
            }

            private void success() {
                dismissLoadingDialog();
                try {
                    // NEW_TASK together with CLEAR_TASK starts the next screen in a fresh task and
                    // removes the existing activities. finishWithResult then ends this one as
                    // well. If the launch throws, the screen stays open with the loading dialog
                    // already dismissed.
                    startActivity(new Intent(mContext, ProviderRequestedV2Activity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
                    finishWithResult();
                } catch (Exception e) {
                    // do nothing;
                }
            }
        });
    }

    /**
     * Lets the caller read the boolean extra finish together with RESULT_OK to learn that an order
     * was sent. Only the two order success paths call this.
     */
    private void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("finish", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @OnClick(R.id.actionbar_left_icon)
    protected void onActionbarBackButtonClick() {
        onBackPressed();
    }

    /**
     * Closes without calling setResult, so the caller receives RESULT_CANCELED, and plays the
     * reverse slide animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the payment screen with reload set to true repeats the
        // payment info request.
        if (requestCode == 55 && resultCode == RESULT_OK) {
                boolean reload = data.getBooleanExtra("reload", false);
                if (reload) {
                    initPaymentDetails();
                }

        }
    }
}
