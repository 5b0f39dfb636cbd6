/*
 * Fetches the user's open order from the server and, when the current screen is part of the order
 * flow, replaces it with the screen that matches the order's status. The context-based
 * checkOrderStatus sends the request, builds an Order from the first array element and hands it to
 * the activity-based overload. That overload asks resolveActivityFromOrder for a target class,
 * starts it with a slide animation and finishes the current activity. The int overload holds the
 * status-to-screen table.
 */
package com.daltalio.daltalio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.order.ProviderArrivedV2Activity;
import com.daltalio.daltalio.activities.order.ProviderEnrouteActivity;
import com.daltalio.daltalio.activities.order.ProviderRequestedV2Activity;
import com.daltalio.daltalio.activities.order.ReviewActivity;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityHelper {
    /**
     * The callback runs when the request completes. Only the array response is acted on: an object
     * response is ignored and a failure is only logged.
     */
    public static void checkOrderStatus(@NonNull final Context context, @NonNull final Activity activity) {
        UsersAPI.getOpenedOrder(context, new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                Log.e("CHECK_ORDER_STATUS", jsonArray.toString());
                // An empty array means there is no open order, so the screen stays as it is. Only
                // element 0 is read, even if more are returned.
                if (jsonArray.length() > 0) {
                    try {
                        Order order = new Order(jsonArray.getJSONObject(0));
                        // An Order that fails isValid is dropped silently, with no navigation.
                        if(order.isValid()) {
                            Log.e("ORDER_STATE", order.isAppointment() + " " + order.getStatus());
                            ActivityHelper.checkOrderStatus(activity, order);
                        }
                    } catch (Exception e) {
                        Log.e("CHECK_ORDER_STATUS", "error reading the opened order: " + e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                Log.e("CHECK_ORDER_STATUS", message + " " + errorCode);
            }
        });
    }

    public static void checkOrderStatus(@NonNull final Activity activity, @NonNull Order order){
        final Class<?> resolvedActivity = resolveActivityFromOrder(order);
        // A redirect is allowed only from the requested, en-route or arrived screens, or from any
        // screen when the order resolves to review. For example, an unreviewed finished order
        // pulls the user into review even from the tab bar.
        boolean matchedActivity = activity.getClass().getName().equals(ProviderRequestedV2Activity.class.getName())
                || activity.getClass().getName().equals(ProviderEnrouteActivity.class.getName())
                || activity.getClass().getName().equals(ProviderArrivedV2Activity.class.getName())
                || resolvedActivity.getName().equals(ReviewActivity.class.getName());
        // Skipping when the current class already equals the target stops the same screen from
        // being restarted on every check.
        if(!activity.getClass().getName().equals(resolvedActivity.getName()) && matchedActivity) {
            if(activity instanceof EasyContextActivity) ((EasyContextActivity) activity).dismissLoadingDialog();
            Intent intent = new Intent(activity, resolvedActivity);
            if(resolvedActivity.getName().equals(ReviewActivity.class.getName())){
                // Only the review screen receives the order itself, under the "order" extra.
                intent.putExtra("order", order);
            }
            if(resolvedActivity.getName().equals(TabBarActivity.class.getName())){
                // Clearing the task (which Android honours only with NEW_TASK) makes the tab bar the
                // only screen left, so Back cannot return to a stale order screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            activity.startActivity(intent);
            // A return to the tab bar slides in from the left, while forward steps in the order
            // flow slide in from the right.
            if(resolvedActivity.getName().equals(TabBarActivity.class.getName())) activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
            else activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
            activity.finish();
        }
    }

    public static Class<?> resolveActivityFromOrder(@NonNull Order order){
        // A finished order (status 6) that the user has not reviewed yet maps to the review screen (-1)
        return resolveActivityFromOrder(order.getStatus() == 6 && !order.getUser_reviewed() ? -1 : order.getStatus());
    }

    public static Class<?> resolveActivityFromOrder(int status){
        switch (status){
            // -1 is not a server status but the marker the Order overload produces for an
            // unreviewed finished order.
            case -1:
                return ReviewActivity.class;
            case 1:
            case 2:
            case 15:
                return ProviderRequestedV2Activity.class;
            case 4:
                return ProviderEnrouteActivity.class;
            case 5:
                return ProviderArrivedV2Activity.class;
            // Any other status, including 6 once the order has been reviewed, falls back to the
            // tab bar.
            default:
                return TabBarActivity.class;
        }
    }
}
