/*
 * Shows the provider of the user's open order with two info lines. The picture is half transparent
 * while the order is only requested and fully opaque once it is confirmed. The order is fetched on
 * resume and on push with getOpenedOrder, and refetched by id on polling ticks, where it is
 * accepted only if its updatedAt is newer. Every accepted order goes through initWithOrder, which
 * sets mProvider and redraws. The buttons let the user cancel the order after a confirmation
 * dialog, or open a chat with mProvider.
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
import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.activities.chat.ChatActivity;
import com.daltalio.daltalio.api.PushCallback;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.daltalio.application.MSLocationActivity;
import com.daltalio.daltalio.utils.CircleTransformUser;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.OrdersAPI;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProviderRequestedConfirmedActivity extends MSLocationActivity implements PushCallback.PushListener {

    //ui elements
    @Bind(R.id.activity_provider_requested_info_text_1) TextView info_txt1;
    @Bind(R.id.activity_provider_requested_info_text_2) TextView info_txt2;
    @Bind(R.id.activity_provider_requested_profile_pic) ImageView provider_profile_pic;
    @Bind(R.id.activity_provider_requested_button_cancel) TextView button_cancel;
    @Bind(R.id.activity_provider_requested_button_contact) TextView button_contact;

    /**
     * Taken from the latest order. It stays null until the first fetch succeeds, and setConfirmed
     * draws nothing while it is null.
     */
    private Provider mProvider;
    private Order mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_requested);
        ButterKnife.bind(this);
        PushCallback.addListener(this);
        setPollingActive(true);
        init();
    }

    @Override
    public void onPush() {
        // Pushes are handled only while this screen has window focus.
        if (hasWindowFocus()) checkOrderState();
    }

    @Override
    protected void onPollingIntervalAction() {
        super.onPollingIntervalAction();
        if (mOrder != null) {
            OrdersAPI.getOrder(mContext, mOrder.getId(), new RequestListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Order o = new Order(jsonObject);
                        // Only a strictly newer valid order replaces mOrder. An older or unchanged
                        // one is ignored.
                        if (o.isValid() && o.getUpdatedAt().after(mOrder.getUpdatedAt())) {
                            mOrder = o;
                            initWithOrder(mOrder);
                            ActivityHelper.checkOrderStatus(getActivityContext(), o);
                        }
                    } catch (Exception e) {
                        Log.e("ORDER", "error validating order: " + e.getLocalizedMessage());
                    }
                }
                @Override
                public void onSuccess(JSONArray jsonArray) {}
                @Override
                public void onFailure(int code, String message) {}
            });
        }
    }

    private void initWithOrder(@NonNull Order order) {
        mOrder = order;
        mProvider = order.getProvider();
        // status 2 marks a confirmed order
        final boolean confirmed = order.getStatus() == 2;
        setConfirmed(confirmed);
    }

    /**
     * Shows the loading dialog, then loads the first opened order. That dialog is dismissed on
     * both success and failure.
     */
    private void checkOrderState() {
        showLoadingDialog();
        ActivityHelper.checkOrderStatus(this, this);
        UsersAPI.getOpenedOrder(mContext, new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {}
            @Override
            public void onSuccess(JSONArray jsonArray) {
                dismissLoadingDialog();
                try {
                    if (jsonArray.length() > 0) {
                        Order o = new Order(jsonArray.getJSONObject(0));
                        // Unlike polling, any valid order is applied here without a timestamp
                        // comparison. An empty array leaves the screen as it was.
                        if (o.isValid()) initWithOrder(o);
                    }
                } catch (Exception e) {}
            }
            @Override
            public void onFailure(int code, String message) {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first start, which is what fills the texts cleared in init.
        checkOrderState();
    }

    @Override
    protected void onDestroy() {
        PushCallback.removeListener(this);
        super.onDestroy();
    }

    private void init() {
        //set status bar color
        Utils.setStatusbarColor(this, getResources().getColor(R.color.daltalio_blue_dark));
        ViewUtils.setTouchAnimation(new View[]{button_cancel, button_contact});
        // The texts stay empty until an order with a provider arrives.
        info_txt1.setText(null);
        info_txt2.setText(null);
    }

    private void setInfoText(String name, boolean isConfirmed) {
        if (isConfirmed) {
            // Each %%NAME%% token in the string resource is replaced by name. name must not be
            // null, since String.replace throws NullPointerException for a null replacement.
            info_txt1.setText(getResources().getString(R.string.activity_provider_confirmed_info_string1).replace("%%NAME%%", name));
            info_txt2.setText(getResources().getString(R.string.activity_provider_confirmed_info_string2).replace("%%NAME%%", name));
        } else {
            info_txt1.setText(getResources().getString(R.string.activity_provider_requested_info_string1).replace("%%NAME%%", name));
            info_txt2.setText(getResources().getString(R.string.activity_provider_requested_info_string2).replace("%%NAME%%", name));
        }
    }

    private void setConfirmed(boolean confirmed) {
        if (mProvider != null) {
            // The placeholder shows while Picasso loads the picture. The circle transform crops it
            // round.
            Picasso.with(mContext).load(mProvider.getProfile_pic()).placeholder(R.drawable.profile_placeholder).transform(new CircleTransformUser()).into(provider_profile_pic);
            if (confirmed) {
                provider_profile_pic.setAlpha(1f);
            } else {
                // Half transparency marks an order that is requested but not yet confirmed.
                provider_profile_pic.setAlpha(0.5f);
            }
            setInfoText(mProvider.getFirst_name(), confirmed);
        }
    }

    /**
     * Called when the user clicks the Cancel button in the layout
     */
    @OnClick(R.id.activity_provider_requested_button_cancel)
    protected void onCancelButtonClick() {
        final String message = MSApplication.getAppString(R.string.activity_provider_requested_cancel_confirmation_string);
        final String title = MSApplication.getAppString(R.string.dialog_string_cancel_service);
        Utils.showConfirmationDialog(this, message, title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Without a loaded order, confirming the dialog does nothing.
                if (mOrder != null) {
                    showLoadingDialog();
                    UsersAPI.cancelOrder(mContext, mOrder.getId(), new RequestListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Log.e("CANCEL_ORDER", jsonObject.toString());
                            dismissLoadingDialog();
                            // On success the user returns to the tab bar and this screen is
                            // finished. On failure a default alert is shown and the screen stays
                            // open.
                            startActivity(new Intent(mContext, TabBarActivity.class));
                            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
                            finish();
                        }
                        @Override
                        public void onSuccess(JSONArray jsonArray) {}
                        @Override
                        public void onFailure(int statusCode, String error) {
                            Log.e("CANCEL_ORDER", error + " " + statusCode);
                            dismissLoadingDialog();
                            Utils.showDefaultAlertDialog(mContext);
                        }
                    });
                }
            }
        });
    }

    /**
     * Called when the user clicks the Contact button in the layout
     */
    @OnClick(R.id.activity_provider_requested_button_contact)
    protected void onContactButtonClick() {
        // mProvider is null if no order has loaded yet. The chat screen then receives a null
        // provider extra.
        startActivity(new Intent(this, ChatActivity.class).putExtra("provider", mProvider));
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
    }

    /**
     * Called on the back button, moving the task to the back instead of closing the activity
     */
    @Override
    public void onBackPressed() {
        // moveTaskToBack(false) succeeds only when this activity is the root of its task.
        // Otherwise it returns false and the normal back behaviour runs.
        if (!moveTaskToBack(false)) super.onBackPressed();
    }
}
