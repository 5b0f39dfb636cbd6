/*
 * Shows a pending additional order while a provider is on site, and lets the customer accept or
 * decline it. On each resume, checkOrder first loads the open order if none is held.
 * checkAdditionalOrders then fetches that order's additional orders and passes the first valid one
 * with status 1 to initViews, which fills in the provider's name and photo, the service rows and
 * the total. mOrder and mAdditionalOrderId carry state between these asynchronous callbacks; once
 * mAdditionalOrderId is set, the same additional order is not redrawn and a failed check no longer
 * closes the screen. Accept and decline send the held id and close the screen on success.
 */
package com.daltalio.daltalio.activities.order;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.AdditionalOrder;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.OrderService;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.application.MSLocationActivity;
import com.daltalio.daltalio.models.AdditionalOrderBill;
import com.daltalio.daltalio.models.Service;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.daltalio.views.PicassoImageLoader;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.OrdersAPI;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows when provider is arrived and a new additional order is available
 */
public class ProviderArrivedV2AdditionalOrdersActivity extends MSLocationActivity {

    /**
     * Filled by the generated binder during ButterKnife.bind in onCreate and cleared by its
     * unbind.
     */
    @Bind(R.id.activity_arrived_additional_orders_actionbar_title) TextView actionbarTitle;
    @Bind(R.id.activity_arrived_additional_orders_actionbar_close_btn) View actionbarCloseBtn;
    @Bind(R.id.activity_arrived_additional_orders_image) ImageView image;
    @Bind(R.id.activity_arrived_additional_orders_description) TextView serviceDescription;
    @Bind(R.id.activity_arrived_additional_orders_services_total_price) TextView servicesTotalPrice;
    @Bind(R.id.activity_arrived_additional_orders_services_list) LinearLayout servicesList;
    @Bind(R.id.activity_arrived_additional_orders_services_decline_button) View declineBtn;
    @Bind(R.id.activity_arrived_additional_orders_accept_btn) View acceptBtn;

    /**
     * Open order this screen works from; set only in checkOrder's callback, and only to a valid
     * order.
     */
    private Order mOrder;
    /**
     * Id of the additional order on screen; null until initViews runs, and checked by the accept
     * and decline handlers and by the failure callback.
     */
    private String mAdditionalOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrived_v2_additional_orders);
        // Binding must follow setContentView because every view the binder looks up is required.
        ButterKnife.bind(this);

        // With polling switched off here, the checks in this class start from onResume.
        setPollingActive(false);

        init();
    }

    private void init() {
        // Any failure while coloring the status bar is ignored and leaves the default color.
        try {
            // Color the status bar background
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.tabbar_background_gray));
            }
        } catch (Exception e) {
            // Do nothing at this point
        }

        ViewUtils.setTouchAnimation(new View[] {
                actionbarCloseBtn,
                declineBtn,
                acceptBtn });

        // The description stays blank until provider data arrives in initViews.
        serviceDescription.setText(null);

        ViewUtils.enableViewsForMarquee(new View[] {
                actionbarTitle,
                serviceDescription,
                declineBtn,
                acceptBtn });

        // The dialog stays up until a callback in initViews dismisses it; the paths that finish
        // the screen do not dismiss it.
        showLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checking on every resume lets a return to this screen pick up a newer additional order.
        checkOrder();
    }

    /**
     * Performed on polling interval if it is active
     */
    @Override
    protected void onPollingIntervalAction() {
        super.onPollingIntervalAction();

        checkOrder();
    }

    private void checkAdditionalOrders () {
        // mOrder is non-null and valid here, because checkOrder calls this only after holding or
        // assigning a valid order.
        OrdersAPI.getAdditionalOrders(mContext, mOrder.getId(), new RequestListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Disregard
            }

            @Override
            public void onSuccess(JSONArray response) {
                try {
                    // An empty list finishes the screen; otherwise the entries are scanned in
                    // order and the first match wins.
                    if (response.length() > 0) {
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                AdditionalOrder additionalOrder = new AdditionalOrder(response.getJSONObject(i));
                                if (additionalOrder.isValid()) {

                                    // Only status 1 entries are shown. For example, given entries
                                    // with status 2, status 1 id "b" and status 1 id "c", the view
                                    // shows "b". If no entry is valid with status 1, the loop ends
                                    // and the screen is left unchanged.
                                    if (additionalOrder.getStatus() == 1) {
                                        // We already have a layout for this additional order
                                        if (mAdditionalOrderId != null && additionalOrder.getId().equals(mAdditionalOrderId)) {
                                            // Returns instead of continuing, so when "b" is
                                            // already displayed, "c" is never examined.
                                            return;
                                        }

                                        initViews(additionalOrder);

                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                // Do nothing
                            }
                        }
                    } else {
                        // There are no additional orders
                        finish();
                    }
                } catch (Exception e) {
                    // Do nothing
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // Finish the activity if the layout has never been loaded
                if (mAdditionalOrderId == null) {
                    finish();
                }
            }
        });
    }

    private void checkOrder () {
        // Do another check to see if there are new Additional Orders
        if (mOrder != null && mOrder.isValid()) {
            checkAdditionalOrders();
        } else {

            // Try to find the order if we don't have one
            UsersAPI.getOpenedOrder(mContext, new RequestListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    // We don't care about this, do nothing
                }

                @Override
                public void onSuccess(JSONArray response) {
                    try {
                        if (response.length() > 0) {
                            // Only the first element of the response is read.
                            Order order = new Order(response.getJSONObject(0));
                            if (order.isValid()) {

                                // The held order is replaced only by one with a strictly later
                                // update time. An equal or older timestamp leaves mOrder as it is
                                // and skips the additional-orders check.
                                if (mOrder == null || (order.getUpdatedAt().after(mOrder.getUpdatedAt()))) {
                                    // We have the newest order
                                    mOrder = order;

                                    // Check for available additional orders
                                    checkAdditionalOrders();
                                }
                            }
                        } else {
                            // There are no open orders and there was never one therefore lets close
                            if (mOrder == null) {
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        // Do nothing
                    }
                }

                @Override
                public void onFailure(int code, String error) {
                    // The same rule applies to failures: the screen closes only if no order is
                    // held.
                    if (mOrder == null) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Inserts param into the resource's format pattern using the device's default locale.
     */
    private String getFormattedResourceString (int resId, @NonNull String param) {
        return String.format(Locale.getDefault(), getResources().getString(resId), param);
    }

    private void initViews (@NonNull final AdditionalOrder additionalOrder) {
        // The id is stored before anything else, so later checks treat this additional order as
        // shown even if filling the views below fails.
        mAdditionalOrderId = additionalOrder.getId();

        try {
            // Without a valid order and provider, no request is sent and the loading dialog stays
            // shown.
            if (mOrder != null && mOrder.isValid()) {
                Provider provider = mOrder.getProvider();
                if (provider != null && provider.isValid()) {
                    serviceDescription.setText(getFormattedResourceString(R.string.activity_provider_arrived_additional_orders_description, provider.getFirst_name()));
                    new PicassoImageLoader(provider.getProfile_pic()).loadMediaCircleThumbnail(mContext, image, null);

                    // Get the services for this additional order
                    OrdersAPI.getAdditionalOrderServices(mContext, additionalOrder.getId(), new RequestListener() {
                        @Override
                        public void onSuccess(JSONObject response) {

                        }

                        @Override
                        public void onSuccess(JSONArray response) {
                            try {
                                // The bill is keyed by the additional order id. Unparsable or
                                // invalid service entries are skipped one at a time, so one bad
                                // entry does not drop the rest.
                                final AdditionalOrderBill additionalOrderBill = new AdditionalOrderBill(additionalOrder.getId());
                                for (int i = 0; i < response.length(); i++) {
                                    try {
                                        OrderService orderService = new OrderService(response.getJSONObject(i));
                                        if (orderService.isValid()) {
                                            additionalOrderBill.addOrderService(orderService);
                                        }
                                    } catch (Exception e) {
                                        // Do nothing
                                    }
                                }

                                // The row building is posted to the list view's queue, so it runs
                                // on the UI thread.
                                servicesList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing first keeps a refill from appending duplicate
                                        // rows.
                                        servicesList.removeAllViews();
                                        for (Service service : additionalOrderBill.getBill()) {
                                            try {
                                                // Inflating with the parent but without attaching
                                                // gives the row the parent's layout params, and
                                                // addView below attaches it exactly once.
                                                View theView = LayoutInflater.from(mContext).inflate(R.layout.listitem_arrived_v2_additional_orders_service, servicesList, false);
                                                TextView name = (TextView)theView.findViewById(R.id.listitem_service_name);
                                                TextView price = (TextView)theView.findViewById(R.id.listitem_service_price);
                                                name.setText(service.getName());
                                                price.setText(service.getPriceString());

                                                servicesList.addView(theView);
                                            } catch (Exception e) {
                                                // Do nothing
                                            }
                                        }

                                        // The total is set and the dialog dismissed only after
                                        // every row has been attempted.
                                        servicesTotalPrice.setText(additionalOrderBill.getTotalBillFormatted());

                                        dismissLoadingDialog();
                                    }
                                });
                            } catch (Exception e) {
                                // A failure while building the bill still dismisses the dialog,
                                // leaving the rows empty.
                                dismissLoadingDialog();
                            }
                        }

                        @Override
                        public void onFailure(int code, String error) {
                            Log.e("ADD_ORDER_SERVICES", error + " " + code);
                            dismissLoadingDialog();
                        }
                    });
                }
            }
        } catch (Exception e) {
            dismissLoadingDialog();
        }
    }

    @OnClick (R.id.activity_arrived_additional_orders_accept_btn)
    protected void onAcceptButtonClick () {
        try {
            // Until an additional order has been shown, a tap only logs.
            if (mAdditionalOrderId != null) {
                showLoadingDialog();

                UsersAPI.acceptAdditionalOrder(mContext, mAdditionalOrderId, new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        dismissLoadingDialog();

                        // Only an object response closes the screen; an array response leaves the
                        // dialog up and the screen open.
                        goBack();
                    }

                    @Override
                    public void onSuccess(JSONArray response) {
                        // Do nothing
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        dismissLoadingDialog();

                        // On failure the screen stays open, so the user can tap again.
                        Utils.showDefaultAlertDialog(mContext);
                    }
                });
            } else {
                Log.e("ACCEPT_ADD_ORDER", "mAdditionalOrderId == null");
            }
        } catch (Exception e) {
            Log.e("ACCEPT_ADD_ORDER", String.valueOf(e.getLocalizedMessage()));
        }
    }

    @OnClick (R.id.activity_arrived_additional_orders_services_decline_button)
    protected void onDeclineButtonClick () {
        try {
            // Same guard and flow as accept, but it sends the decline request.
            if (mAdditionalOrderId != null) {
                showLoadingDialog();

                UsersAPI.declineAdditionalOrder(mContext, mAdditionalOrderId, new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        dismissLoadingDialog();

                        goBack();
                    }

                    @Override
                    public void onSuccess(JSONArray response) {
                        // Do nothing
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        dismissLoadingDialog();

                        Utils.showDefaultAlertDialog(mContext);
                    }
                });
            } else {
                Log.e("DECLINE_ADD_ORDER", "mAdditionalOrderId == null");
            }
        } catch (Exception e) {
            // Exceptions are logged with String.valueOf, so a null message is logged as the text
            // "null".
            Log.e("DECLINE_ADD_ORDER", String.valueOf(e.getLocalizedMessage()));
        }
    }

    /**
     * Finishes the screen and replaces the default exit animation with the slide pair.
     */
    private void goBack () {
        try {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public void onBackPressed() {
        // Move the task to the back instead of closing this screen
        if (!moveTaskToBack(false)) {
            super.onBackPressed();
        }
    }
}
