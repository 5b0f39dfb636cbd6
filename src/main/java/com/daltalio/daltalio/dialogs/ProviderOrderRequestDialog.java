/*
 * Non-cancelable dialog that lists an additional-order bill with its total and lets the user
 * accept or decline it through the users API. The constructor binds the views, fills the list
 * adapter from the bill, and writes the total. Either button greys out both buttons and shows the
 * host activity's loading dialog, then sends the request. Success closes everything. Failure shows
 * a default alert and re-enables the buttons. notifyDataSetChanged lets the caller refresh the
 * list and total after changing the same bill object.
 */
package com.daltalio.daltalio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.adapter.AdditionalOrdersAdapter;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.models.AdditionalOrderBill;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProviderOrderRequestDialog extends Dialog {
    /**
     * Cast to EasyContextActivity for the loading dialog and back handling. Any cast or call
     * failure is swallowed.
     */
    private Context mContext;
    /**
     * Shared with the adapter, and read again in notifyDataSetChanged. Changes the caller makes to
     * this object show up after a refresh.
     */
    private AdditionalOrderBill additionalOrderBill;
    private AdditionalOrdersAdapter mAdapter;

    @Bind(R.id.dialog_provider_order_request_list) ListView listview_order;
    @Bind(R.id.dialog_provider_order_request_total_price) TextView txt_total_price;
    @Bind(R.id.dialog_provider_order_request_button_accept) TextView button_accept;
    @Bind(R.id.dialog_provider_order_request_button_decline) TextView button_decline;
    @Bind(R.id.dialog_provider_order_request_button_accept_border) RelativeLayout button_accept_border;
    @Bind(R.id.dialog_provider_order_request_button_decline_border) RelativeLayout button_decline_border;

    public ProviderOrderRequestDialog(@NonNull Context context, @NonNull AdditionalOrderBill additionalOrderBill) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cannot be cancelled by tapping outside. Back presses go to the onBackPressed override
        // instead.
        setCancelable(false);
        setContentView(R.layout.dialog_provider_order_request);
        // Binding must follow setContentView. init must follow binding, because it uses the bound
        // list and text views.
        ButterKnife.bind(this);
        mContext = context;
        this.additionalOrderBill = additionalOrderBill;

        init();
    }

    private void init(){
        ViewUtils.setTouchAnimation(new View[]{
                button_accept,
                button_decline
        });

        mAdapter = new AdditionalOrdersAdapter(mContext, additionalOrderBill);
        listview_order.setAdapter(mAdapter);

        // The total line is the resource string, a space, and the bill's formatted total.
        txt_total_price.setText(getContext().getResources().getString(R.string.dialog_provider_order_request_total_string) + " " + additionalOrderBill.getTotalBillFormatted());
    }

    /**
     * Re-reads the bill into the list and the total text. Any exception, for example from views
     * cleared by unbind, is swallowed silently.
     */
    public void notifyDataSetChanged(){
        try {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            txt_total_price.setText(getContext().getResources().getString(R.string.dialog_provider_order_request_total_string) + " " + additionalOrderBill.getTotalBillFormatted());
        } catch (Exception e){

        }
    }

    /**
     * Silently does nothing when the context is not an EasyContextActivity.
     */
    private void showLoadingDialog(){
        try {
            ((EasyContextActivity) mContext).showLoadingDialog();
        } catch (Exception e){

        }
    }

    private void dismissLoadingDialog(){
        try {
            ((EasyContextActivity) mContext).dismissLoadingDialog();
        } catch (Exception e){

        }
    }

    /**
     * Disabling both buttons before the call keeps a second accept or decline from starting while
     * this one is pending.
     */
    @OnClick(R.id.dialog_provider_order_request_button_accept) protected void onAcceptButtonClick(){
        setBothButtons(false);
        showLoadingDialog();
        UsersAPI.acceptAdditionalOrder(mContext, additionalOrderBill.getAdditionalOrderId(), new RequestListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // A JSON object response counts as success: it hides the loading dialog and closes
                // this one.
                dismissLoadingDialog();
                dismiss();
            }

            @Override
            public void onSuccess(JSONArray response) {
            }

            @Override
            public void onFailure(int statusCode, String error) {
                Log.e("ACCEPT_ADD_ORDER", error + " " + statusCode);
                dismissLoadingDialog();
                Utils.showDefaultAlertDialog(mContext);
                setBothButtons(true);
            }
        });
    }

    /**
     * Same flow as accept, but calls the decline endpoint with the same order id.
     */
    @OnClick(R.id.dialog_provider_order_request_button_decline) protected void onDeclineButtonClick(){
        setBothButtons(false);
        showLoadingDialog();
        UsersAPI.declineAdditionalOrder(mContext, additionalOrderBill.getAdditionalOrderId(), new RequestListener() {
            @Override
            public void onSuccess(JSONObject response) {
                dismissLoadingDialog();
                dismiss();
            }

            @Override
            public void onSuccess(JSONArray response) {

            }

            @Override
            public void onFailure(int statusCode, String error) {
                Log.e("DECLINE_ADD_ORDER", error + " " + statusCode);
                dismissLoadingDialog();
                Utils.showDefaultAlertDialog(mContext);
                setBothButtons(true);
            }
        });
    }

    /**
     * Enables or disables the accept and decline buttons together.
     */
    private void setBothButtons(boolean is_active){
        setAcceptButtonActive(is_active);
        setDeclineButtonActive(is_active);
    }

    /**
     * An active button shows a blue border at full opacity. An inactive one shows grey at 0.8
     * alpha. Only the enabled flag, not the border, controls whether clicks are accepted.
     */
    private void setAcceptButtonActive(boolean is_active){
        if (is_active){
            button_accept_border.setBackgroundResource(R.color.daltalio_blue);
            button_accept_border.setAlpha(1f);
        } else {
            button_accept_border.setBackgroundResource(R.color.daltalio_grey);
            button_accept_border.setAlpha(0.8f);
        }
        button_accept.setEnabled(is_active);
    }

    /**
     * The decline border stays grey in both states, so only the alpha (1 versus 0.8) shows the
     * change.
     */
    private void setDeclineButtonActive(boolean is_active){
        if (is_active){
            button_decline_border.setBackgroundResource(R.color.daltalio_grey);
            button_decline_border.setAlpha(1f);
        } else {
            button_decline_border.setBackgroundResource(R.color.daltalio_grey);
            button_decline_border.setAlpha(0.8f);
        }
        button_decline.setEnabled(is_active);
    }

    /**
     * Replaces the default back behavior and hands the press to the host activity. If the context
     * is not an EasyContextActivity, back does nothing.
     */
    @Override
    public void onBackPressed() {
        try {
            ((EasyContextActivity) mContext).onBackPressed();
        } catch (Exception e) {

        }
    }
}
