/*
 * Shows the customer that the provider has arrived and keeps the screen in step with the server
 * while the service is under way. onResume, each polling interval and push messages received while
 * the window has focus all lead to checkOrderStatus, which refreshes the known order or fetches
 * the latest open one, then looks for a pending additional order. A pending additional order opens
 * ProviderOrderRequestDialog, filled in as its services arrive, and the dialog is closed once none
 * is pending. Contact opens the chat with the provider, and end service sends a cancel-order
 * request and then moves on to the review screen.
 */
package com.daltalio.daltalio.activities.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.ActivityHelper;
import com.daltalio.daltalio.activities.chat.ChatActivity;
import com.daltalio.daltalio.api.PushCallback;
import com.daltalio.daltalio.api.model.AdditionalOrder;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.OrderService;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.daltalio.application.MSLocationActivity;
import com.daltalio.daltalio.dialogs.ProviderOrderRequestDialog;
import com.daltalio.daltalio.models.AdditionalOrderBill;
import com.daltalio.daltalio.utils.CircleTransformUser;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.OrdersAPI;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProviderArrivedActivity extends MSLocationActivity implements PushCallback.PushListener{

    /**
     * Null until a fetch succeeds; checkOrderStatus uses it to choose between refreshing this
     * order and searching for an open one.
     */
    private Order mOrder;
    private Provider mProvider;
    /**
     * Non-null while an additional-order dialog is on screen, and used as the flag that stops
     * later checks from opening a second dialog.
     */
    private ProviderOrderRequestDialog mOrderRequestDialog;

    @Bind(R.id.activity_provider_arrived_profile_pic)ImageView provider_profile_pic;
    @Bind(R.id.activity_provider_arrived_info_text_1) TextView info_text1;
    @Bind(R.id.activity_provider_arrived_button_contact)TextView button_contact;
    @Bind(R.id.activity_provider_arrived_button_end_service) TextView button_end_service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_arrived);
        ButterKnife.bind(this);
        // Registered here and removed in onDestroy, so pushes reach this screen for its whole
        // lifetime, not only while it is visible.
        PushCallback.addListener(this);
        // Enables the polling that drives onPollingIntervalAction.
        setPollingActive(true);
        init();
    }

    @Override
    public void onPush() {
        // Pushes that arrive while another window has focus are ignored; the next poll or onResume
        // picks up the change.
        if(hasWindowFocus()){
            // This loading dialog is dismissed by the open-order or additional-orders callback
            // that the check triggers.
            showLoadingDialog();
            checkOrderStatus();
        }
    }

    @Override
    protected void onPollingIntervalAction() {
        super.onPollingIntervalAction();
        checkOrderStatus();
    }

    private void checkOrderStatus(){
        if(mOrder!=null){
            refreshOrder();
            // Both requests run independently; the additional-order check uses the id already
            // held, not the refreshed order.
            checkForAdditionalOrders(mOrder.getId());
        }
        else{
            //get latest order not ended
            UsersAPI.getOpenedOrder(mContext, new RequestListener() {
                @Override
                public void onSuccess(JSONObject response) {}
                @Override
                public void onSuccess(JSONArray response) {
                    dismissLoadingDialog();
                    try{
                        // Only the first element is used; an empty array leaves mOrder null, so
                        // the next check searches for an open order again.
                        if(response.length()>0){
                            Order order = new Order(response.getJSONObject(0));
                            if(order.isValid()){
                                mOrder = order;
                                initWithOrder(mOrder);
                                // Done here because with no order the caller could not check
                                // additional orders.
                                checkForAdditionalOrders(mOrder.getId());
                            }
                        }
                    }catch(Exception e){}
                }
                @Override
                public void onFailure(int statusCode, String errorResponse) {
                    dismissLoadingDialog();
                }
            });
        }
    }

    private void refreshOrder(){
        //update order on screen
        // to see if it has changed and redirect if that's the case
        if(mOrder!=null){
            OrdersAPI.getOrder(mContext, mOrder.getId(), new RequestListener(){
                @Override
                public void onSuccess(JSONObject response) {
                    try{
                        Order order = new Order(response);
                        // Only a strictly newer updatedAt replaces the order, so an unchanged
                        // order is not redrawn and ActivityHelper.checkOrderStatus, which may
                        // redirect, runs only on a real change.
                        if(order.isValid() && order.getUpdatedAt().after(mOrder.getUpdatedAt())){
                            mOrder = order;
                            initWithOrder(mOrder);
                            ActivityHelper.checkOrderStatus(getActivityContext(), order);
                        }
                    }catch (Exception e){
                        Log.e("ORDER", "error validating order: "+e.getLocalizedMessage());
                    }
                }
                @Override
                public void onSuccess(JSONArray response) {}
                @Override
                public void onFailure(int statusCode, String errorResponse) {}
            });
        }
    }

    private void checkForAdditionalOrders(@NonNull final String orderID){
        OrdersAPI.getAdditionalOrders(mContext, orderID, new RequestListener() {
            @Override
            public void onSuccess(JSONObject response) {}
            @Override
            public void onSuccess(JSONArray response) {
                // Ends the loading a push shows; a pending additional order shows it again below.
                dismissLoadingDialog();
                // Keeps the first valid additional order whose status is 1; the loop stops there,
                // and entries that fail to parse are skipped.
                AdditionalOrder additionalOrder = null;
                for(int i=0; i< response.length(); i++){
                    try {
                        AdditionalOrder addOrder = new AdditionalOrder(response.getJSONObject(i));
                        if (addOrder.isValid() && addOrder.getStatus()==1) {
                            additionalOrder = addOrder;
                            break;
                        }
                    }catch(Exception e){}
                }
                // Opens a dialog only when none is showing, so repeated checks that still find the
                // same pending order do nothing.
                if(additionalOrder!=null && mOrderRequestDialog==null){
                    Log.e("ADDITIONAL_ORDERS", "additional order requested " + additionalOrder.getId());
                    showLoadingDialog();
                    // The bill starts empty and is handed to the dialog before the services
                    // request returns; services are then added to that same bill and the dialog is
                    // told to refresh.
                    final AdditionalOrderBill additionalOrderBill = new AdditionalOrderBill(additionalOrder.getId());
                    OrdersAPI.getAdditionalOrderServices(mContext, additionalOrder.getId(), new RequestListener() {
                        @Override
                        public void onSuccess(JSONObject response) {}
                        @Override
                        public void onSuccess(JSONArray response) {
                            Log.e("ADD_ORDER_SERVCICES", response.toString());
                            for(int i=0; i< response.length(); i++){
                                try {
                                    OrderService orderService = new OrderService(response.getJSONObject(i));
                                    if(orderService.isValid()){
                                        additionalOrderBill.addOrderService(orderService);
                                        // Checked again because the dialog may have been dismissed
                                        // before this response arrived.
                                        if(mOrderRequestDialog!=null)
                                            mOrderRequestDialog.notifyDataSetChanged();
                                    }
                                }catch (Exception e){}
                            }
                            dismissLoadingDialog();
                        }
                        @Override
                        public void onFailure(int statusCode, String errorResponse) {
                            dismissLoadingDialog();
                        }
                    });
                    try{
                        mOrderRequestDialog = new ProviderOrderRequestDialog(getActivityContext(), additionalOrderBill);
                        mOrderRequestDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialog.dismiss();
                                // Clearing the field lets a later check open a new dialog.
                                mOrderRequestDialog = null;
                            }
                        });
                        mOrderRequestDialog.show();
                    }catch (Exception e){}
                }else if(additionalOrder==null && mOrderRequestDialog!=null){
                    try{
                        mOrderRequestDialog.dismiss();
                        mOrderRequestDialog = null;
                    }catch(Exception e){}
                }
            }
            @Override
            public void onFailure(int statusCode, String errorResponse) {
                dismissLoadingDialog();
                // A failed request also closes the dialog; a later successful check reopens it if
                // the order is still pending.
                if(mOrderRequestDialog!=null){
                    mOrderRequestDialog.dismiss();
                    mOrderRequestDialog = null;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first, since onCreate does not fetch
        // the order itself.
        checkOrderStatus();
    }

    @Override
    protected void onDestroy() {
        PushCallback.removeListener(this);
        super.onDestroy();
    }

    private void init(){
        Utils.setStatusbarColor(this, getResources().getColor(R.color.daltalio_blue_dark));
        ViewUtils.setTouchAnimation(button_contact, button_end_service);
        // The text stays empty until initWithOrder fills in the provider's name.
        info_text1.setText(null);
    }

    private void initWithOrder(@NonNull Order order) {
        mOrder = order;
        mProvider = order.getProvider();
        // The string resource holds a %%NAME%% token that is replaced with the provider's first
        // name.
        info_text1.setText(getResources().getString(R.string.activity_provider_arrived_info_string1).replace("%%NAME%%", mProvider.getFirst_name()));
        Picasso.with(mContext).load(mProvider.getProfile_pic()).placeholder(R.drawable.profile_placeholder).transform(new CircleTransformUser()).into(provider_profile_pic);
        provider_profile_pic.setAlpha(1.0f);
    }

    @SuppressWarnings("unused") @OnClick(R.id.activity_provider_arrived_button_contact)
    protected void onContactButtonClick(){
        // Does nothing until an order with its provider has loaded.
        if(mProvider!=null){
            startActivity(new Intent(this, ChatActivity.class).putExtra("provider", mProvider));
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
        }
    }

    @SuppressWarnings("unused") @OnClick(R.id.activity_provider_arrived_button_end_service)
    protected void onEndServiceButton(){
        Utils.showConfirmationDialog(this, MSApplication.getAppString(R.string.activity_provider_arrived_end_service_confirmation_string), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only after the user confirms; with no loaded order, confirming has no
                // effect.
                if(mOrder!=null){
                    showLoadingDialog();
                    // Ending the service is sent as a cancel-order request; on success the review
                    // screen gets the current order and this screen finishes, while on failure the
                    // screen stays and shows an alert.
                    UsersAPI.cancelOrder(mContext, mOrder.getId(), new RequestListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            Log.e("END_SERVICE", response.toString());
                            dismissLoadingDialog();
                            startActivity(new Intent(ProviderArrivedActivity.this, ReviewActivity.class).putExtra("order", mOrder));
                            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
                            finish();
                        }
                        @Override
                        public void onSuccess(JSONArray response) {}
                        @Override
                        public void onFailure(int statusCode, String errorResponse) {
                            Log.e("END_SERVICE", errorResponse+" "+statusCode);
                            dismissLoadingDialog();
                            Utils.showDefaultAlertDialog(mContext);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sends the app to the background when this is the task's root; otherwise falls back to
        // the default Back behaviour.
        if(!moveTaskToBack(false))
            super.onBackPressed();
    }
}
