/*
 * Shows the screen for an order whose provider has arrived: the provider's name and picture, a
 * one-line summary of the booked services, an option menu and a button that ends the service. The
 * order comes in the fragment arguments under "order". init reads it and initViews fills the
 * views, with a loading dialog shown in between. While the fragment is resumed,
 * checkAdditionalOrders polls the server every seven seconds and opens the additional orders
 * screen the first time it finds a matching request. Ending the service asks for confirmation,
 * calls the API, then moves to the review screen and finishes the host activity.
 */
package com.daltalio.daltalio.fragments.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.order.ProviderArrivedV2AdditionalOrdersActivity;
import com.daltalio.daltalio.activities.order.ReviewActivity;
import com.daltalio.daltalio.api.model.AdditionalOrder;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.OrderService;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.utils.OptionMenuHelper;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.daltalio.views.PicassoImageLoader;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.OrdersAPI;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment when the provider has arrived to the user's location.
 */
public class ProviderArrivedV2Fragment extends Fragment {

    @Bind(R.id.activity_arrived_image) ImageView image;

    @Bind(R.id.activity_arrived_actionbar_title) TextView actionbarTitle;
    @Bind(R.id.activity_arrived_actionbar_close_btn) View actionbarCloseBtn;

    @Bind(R.id.activity_arrived_service_description) TextView serviceDescription;

    @Bind(R.id.activity_arrived_options_list) LinearLayout optionList;

    @Bind(R.id.activity_arrived_continue_btn) View endServiceBtn;


    /**
     * The order read from the arguments. Every network call and view fill first checks that it is
     * non-null and valid, so a missing order leaves the text views empty.
     */
    private Order mOrder;

    /**
     * Holds the first additional order with status 1 that a poll has seen. Once it is set, later
     * polls that find a match return without opening the screen again.
     */
    private AdditionalOrder mAdditionalOrder;
    /**
     * True between onResume and onPause. Both the scheduling step in checkAdditionalOrders and
     * each delayed run test it, so polling stops once the fragment is paused.
     */
    private boolean mPollingActive = false;
    /**
     * Bound to the looper of the thread that creates the fragment. onPause removes all of its
     * pending messages.
     */
    private final Handler mPollHandler = new Handler();


    /**
     * Inflates the layout and binds the views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_arrived_v2, container, false);

        // Binding must come before init, because init reads the bound views.
        ButterKnife.bind(this, view);

        init();

        return view;
    }


    /**
     * Casts the host to EasyContextActivity. When the host is another type or the fragment is
     * detached, the exception is swallowed and no dialog is shown.
     */
    private void showLoadingDialog() {
        try {
            ((EasyContextActivity) getActivity()).showLoadingDialog();
        } catch (Exception e) {
        }
    }


    /**
     * Uses the same cast and swallowed failure as showLoadingDialog, so dismissing does nothing
     * without a suitable host.
     */
    private void dismissLoadingDialog() {
        try {
            ((EasyContextActivity) getActivity()).dismissLoadingDialog();
        } catch (Exception e) {
        }
    }


    /**
     * Clears both text views and sets up touch feedback before the order is read, so any text from
     * the layout stays hidden until the order's data is filled in.
     */
    private void init() {
        ViewUtils.setTouchAnimation(actionbarCloseBtn, endServiceBtn);
        actionbarTitle.setText(null);
        serviceDescription.setText(null);

        ViewUtils.enableViewsForMarquee(actionbarTitle, serviceDescription);

        actionbarCloseBtn.setVisibility(View.VISIBLE);
        ViewUtils.setTouchAnimation(actionbarCloseBtn);
        actionbarCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The close button behaves like the back key. If the fragment is detached,
                    // getActivity returns null and the resulting exception is ignored.
                    getActivity().onBackPressed();
                } catch (Exception e) {
                }
            }
        });

        // The dialog is dismissed in initViews, which runs only for a valid order.
        showLoadingDialog();
        if(getArguments() != null){
            try {
                // The Order must have been stored as a Serializable. A wrong type throws
                // ClassCastException before the assignment, and the catch leaves mOrder null.
                mOrder = (Order)getArguments().getSerializable("order");
                if(mOrder!=null && mOrder.isValid()){
                    initViews();
                }
            }
            catch (Exception e){
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before the first check so that this check schedules the next poll.
        mPollingActive = true;
        // Runs one check immediately. With the flag set it then repeats every 7000 ms, for example
        // at 0 s, 7 s and 14 s after resume.
        checkAdditionalOrders();
    }


    @Override
    public void onPause() {
        mPollingActive = false;
        // Passing null removes every callback and message on this handler, not just the pending
        // poll.
        mPollHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }


    /**
     * Asks the server for the order's additional orders and scans the array response for a valid
     * one with status 1. The object form of the response and failures are ignored.
     */
    private void checkAdditionalOrders() {
        if (mOrder != null && mOrder.isValid()) {
            OrdersAPI.getAdditionalOrders(getActivity(), mOrder.getId(), new RequestListener() {
                @Override
                public void onSuccess(JSONObject response) { }

                @Override
                public void onSuccess(JSONArray response) {
                    // found becomes true only when a match is stored in mAdditionalOrder, and only
                    // then does the screen open.
                    boolean found = false;
                    try {
                        if (response.length() > 0) {
                            for (int i = 0; i < response.length(); i++) {
                                // An element that fails to parse is skipped, and the scan moves on
                                // to the next one.
                                try {
                                    AdditionalOrder additionalOrder = new AdditionalOrder(response.getJSONObject(i));
                                    // Example: for statuses [0, 1, 1] the scan stops at index 1
                                    // and opens the screen. If an earlier poll already set
                                    // mAdditionalOrder, reaching index 1 returns instead and
                                    // nothing opens.
                                    if (additionalOrder.isValid() && additionalOrder.getStatus() == 1) {
                                        // only the first matching order opens the additional orders screen
                                        if (mAdditionalOrder == null) {
                                            mAdditionalOrder = additionalOrder;
                                            found = true;
                                            break;
                                        } else {
                                            return;
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure while reading the array ends the callback without opening
                        // anything.
                        return;
                    }
                    if (!found) {
                        return;
                    }
                    try {
                        // open the additional orders screen
                        startActivity(new Intent(getActivity(), ProviderArrivedV2AdditionalOrdersActivity.class));
                        // The slide-in and slide-out pair replaces the default activity
                        // transition.
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorResponse) {
                }
            });
        }
        // The next poll is scheduled whether or not the request above was sent or has finished.
        // onPause drops a poll still due, so a quick resume starts one cycle.
        if (mPollingActive) {
            mPollHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each delayed run checks the flag again before polling, so a run that still
                    // executes after polling stopped does nothing.
                    if (mPollingActive) {
                        checkAdditionalOrders();
                    }
                }
            }, 7000);
        }
    }


    /**
     * Called from the success callback of the end-service request. It hides the dialog, passes the
     * order to ReviewActivity under the same "order" key and finishes the host, so back does not
     * return here.
     */
    private void serviceEnded() {
        dismissLoadingDialog();

        try {
            startActivity(new Intent(getActivity(), ReviewActivity.class).putExtra("order", mOrder));
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
            getActivity().finish();
        }
        catch (Exception e){
        }
    }


    /**
     * The resource string is used as a format pattern with the placeholder as its only argument,
     * formatted under the device's default locale.
     */
    private String getFormattedResourceString(int resId, @NonNull final String placeholder) {
        return String.format(Locale.getDefault(), getResources().getString(resId), placeholder);
    }


    /**
     * Fills the views from mOrder and its provider. When either is missing or invalid, only the
     * dialog is dismissed, and any exception thrown while filling is swallowed.
     */
    private void initViews() {
        dismissLoadingDialog();

        try {
            if (mOrder != null && mOrder.isValid()) {
                final Provider provider = mOrder.getProvider();

                if (provider != null && provider.isValid()) {
                    actionbarTitle.setText(getFormattedResourceString(R.string.activity_provider_arrived_info_string1, provider.getFirst_name()));

                    new PicassoImageLoader(provider.getProfile_pic()).loadMediaCircleThumbnail(getActivity(), image, null);

                    // Services load asynchronously, and only the list form of onSuccess updates
                    // the view. A failure leaves the description empty.
                    mOrder.loadServices(getActivity(), new OrderService.OrderServiceRequestListener() {
                        @Override
                        public void onSuccess(OrderService response) {
                        }

                        @Override
                        public void onSuccess(final ArrayList<OrderService> response) {
                            try {
                                if(response.size() > 0){
                                    // The summary is the first service's name plus a count of the
                                    // rest. Three services named A, B and C give "A + 2", while a
                                    // single service gives just "A".
                                    String description = response.get(0).getName();
                                    if(response.size()>1){
                                        description+=" + "+(response.size()-1);
                                    }

                                    final String _description = description;
                                    // Posting to the view runs the update on the main thread,
                                    // whichever thread delivers the callback.
                                    serviceDescription.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            serviceDescription.setText(_description);
                                        }
                                    });
                                }
                            }
                            catch (Exception e){
                            }
                        }

                        @Override
                        public void onFailure(int statusCode) {

                        }
                    });

                    // Builds the option rows for this order and provider and adds them to
                    // optionList.
                    OptionMenuHelper
                            .loadMenu(getActivity(), mOrder, provider, false)
                            .withOptionContactProvider()
                            .withOptionCallProvider()
                            .withOptionContactDaltalio()
                            .withOptionViewOrderSummary()
                            .withOptionFavorites()
                            .into(optionList);
                }
            }
        } catch (final Exception e) {
        }
    }


    @OnClick(R.id.activity_arrived_continue_btn)
    protected void onEndServiceBtn() {
        try {
            // Nothing is sent to the server until the user confirms in this dialog.
            Utils.showConfirmationDialog(getActivity(),
                getResources().getString(R.string.activity_provider_arrived_end_service_confirmation_string),
                getResources().getString(R.string.activity_provider_arrived_end_service_string),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            if(mOrder!=null && mOrder.isValid()){
                                showLoadingDialog();
                                // The end-service request goes through UsersAPI.cancelOrder with
                                // the order id. Success continues to the review screen. Failure
                                // hides the dialog, shows the default alert and leaves the user on
                                // this screen.
                                UsersAPI.cancelOrder(getContext(), mOrder.getId(), new RequestListener() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        serviceEnded();
                                    }

                                    @Override
                                    public void onSuccess(JSONArray response) {
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String errorResponse) {
                                        dismissLoadingDialog();
                                        Utils.showDefaultAlertDialog(getContext());
                                    }
                                });
                            }
                        }
                        catch (Exception e){
                        }
                    }
                });
        }
        catch (Exception e){
        }
    }

}
