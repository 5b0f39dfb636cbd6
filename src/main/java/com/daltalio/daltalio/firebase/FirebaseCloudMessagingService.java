/*
 * Receives Firebase data messages, reads their "type" field and turns each into a system
 * notification whose tap target depends on whether the user is signed in. Every branch that has
 * "alert" text first calls checkLogin, which asks the server for the current user. On a valid user
 * it stores the user, tags crash reports and refreshes the installation record before the branch
 * goes on. If that request fails, the branch falls back to a notification that opens the splash
 * screen. Order and chat pushes then fetch the order or provider by id to pick the screen, and
 * each notification kind posts under its own fixed id.
 */
package com.daltalio.daltalio.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.ActivityHelper;
import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.activities.appstart.SplashActivity;
import com.daltalio.daltalio.activities.chat.ChatsOverviewActivity;
import com.daltalio.daltalio.api.PushCallback;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.api.model.User;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.OrdersAPI;
import com.daltalio.manestreemapi.api.calls.ProvidersAPI;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.daltalio.manestreemapi.json.EasyJSONObject;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseCloudMessagingService extends FirebaseMessagingService {

    /**
     * Used for the type and parse-error logs; the raw key/value dump in onMessageReceived logs
     * under a separate tag.
     */
    private static final String TAG = "INCOMING_PUSH_MESSAGE";
    /**
     * Values the payload's "type" field is matched against in onMessageReceived; any other
     * non-null value lands in the Info branch through the default label.
     */
    private static final String PUSH_TYPE_NEW_ORDER_REQUEST = "NewOrderRequest";
    private static final String PUSH_TYPE_NEW_ADDITIONAL_ORDER_REQUEST = "NewAdditionalOrderRequest";
    private static final String PUSH_TYPE_NEW_APPOINTMENT_REQUEST = "NewAppointmentRequest";
    private static final String PUSH_TYPE_ORDER_ACCEPTED = "OrderAccepted";
    private static final String PUSH_TYPE_ORDER_DECLINED = "OrderDeclined";
    private static final String PUSH_TYPE_PROVIDER_ENROUTE = "ProviderEnRoute";
    private static final String PUSH_TYPE_CHAT_MESSAGE_USER = "ChatMessage_User";
    private static final String PUSH_TYPE_CHAT_MESSAGE_PROVIDER = "ChatMessage_Provider";
    private static final String PUSH_TYPE_INFO = "Info";

    /**
     * Keys read from the push data map after it is wrapped as JSON.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_ORDER_ID = "orderId";
    private static final String KEY_ADDITIONAL_ORDER_ID = "additionalOrderId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PROVIDER_ID = "providerId";

    /**
     * One id per notification kind: a new push of the same kind replaces the notification still
     * showing, while different kinds show side by side.
     */
    private static final int NOTIFICATION_INFO = 100;
    private static final int NOTIFICATION_ORDER = 101;
    private static final int NOTIFICATION_APPOINTMENT = 102;
    private static final int NOTIFICATION_CHAT_MESSAGE = 103;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("FirebaseMessage", "incoming message:");
        // Every payload entry is logged before parsing, so malformed pushes can still be inspected
        // in the log.
        if (remoteMessage != null && remoteMessage.getData() != null) {
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                Log.e("FirebaseMessage", entry.getKey() + " : " + entry.getValue());
            }

            try {
                // The data map holds only string values, so every field, including ids, is read
                // back with getString.
                final EasyJSONObject json = EasyJSONObject.createObject(new JSONObject(remoteMessage.getData()));
                String type = json.getString(KEY_TYPE);
                Log.e(TAG, "type: " + type);
                // A null type makes the String switch throw a NullPointerException, which the
                // catch below logs, and no notification is shown.
                switch (type) {
                    case PUSH_TYPE_NEW_ORDER_REQUEST:
                    case PUSH_TYPE_ORDER_ACCEPTED:
                    case PUSH_TYPE_ORDER_DECLINED:
                    case PUSH_TYPE_PROVIDER_ENROUTE:
                    case PUSH_TYPE_NEW_ADDITIONAL_ORDER_REQUEST:
                        // Without alert text nothing is displayed, but the push is still reported
                        // through PushCallback.
                        if (json.getString("alert") != null) {
                            checkLogin(new SuccessListener() {
                                @Override
                                public void onSuccess(User user) {
                                    // Reported only after the login check succeeds; a failed check
                                    // shows the notification without this call.
                                    PushCallback.notifyPushReceived();
                                    // Both presence and a non-null value are required before
                                    // fetching; otherwise the notification is built without an
                                    // order.
                                    if (json.has(KEY_ORDER_ID) && json.getString(KEY_ORDER_ID) != null) {
                                        //logged in, get order
                                        OrdersAPI.getOrder(getApplicationContext(), json.getString(KEY_ORDER_ID), new RequestListener() {
                                            @Override
                                            public void onSuccess(JSONObject jsonObject) {
                                                Order order = new Order(jsonObject);
                                                // An invalid order shows no notification at all.
                                                // Worked example: status 6 with getUser_reviewed()
                                                // false gives -1, status 6 already reviewed gives 6,
                                                // and status 2 gives 2.
                                                if (order.isValid()) {
                                                    // status 6 without a user review opens the review screen (-1)
                                                    showOrderNotification(json.getString("alert"), (order.getStatus() == 6 && !order.getUser_reviewed()) ? -1 : order.getStatus(), true, order);
                                                        }
                                                    }

                                            @Override
                                            public void onSuccess(JSONArray jsonArray) {

                                            }

                                            @Override
                                            public void onFailure(int i, String s) {
                                                // The fetch failed, but the user is still signed in,
                                                // so status 0 with no order is passed and the target
                                                // comes from resolveActivityFromOrder(0) rather than
                                                // the splash screen.
                                                showOrderNotification(json.getString("alert"), 0, true, null);
                                            }
                                        });
                                    }
                                    else {
                                        // No order id in the payload: handled the same way as a
                                        // failed fetch.
                                        showOrderNotification(json.getString("alert"), 0, true, null);
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    // The login request failed, so loggedIn is false and the tap
                                    // opens SplashActivity.
                                    showOrderNotification(json.getString("alert"), 0, false, null);
                                }
                            });
                        }
                        else {
                            PushCallback.notifyPushReceived();
                        }
                        break;
                    // Appointment pushes need no extra lookup and, unlike the order branch, do not
                    // call PushCallback.
                    case PUSH_TYPE_NEW_APPOINTMENT_REQUEST:
                        if (json.getString("alert") != null) {
                            checkLogin(new SuccessListener() {
                                @Override
                                public void onSuccess(User user) {
                                    //logged in
                                    showAppointmentNotification(json.getString("alert"), true);
                                }

                                @Override
                                public void onFailure() {
                                    showAppointmentNotification(json.getString("alert"), false);
                                }
                            });
                        }
                        break;
                    // Chat pushes from either side share one path; only the provider id is used.
                    case PUSH_TYPE_CHAT_MESSAGE_PROVIDER:
                    case PUSH_TYPE_CHAT_MESSAGE_USER:
                        if (json.getString("alert") != null) {
                            checkLogin(new SuccessListener() {
                                @Override
                                public void onSuccess(User user) {
                                    //logged in
                                    PushCallback.notifyPushReceived();
                                    // Unlike the order branch there is no has() check; the value
                                    // alone decides whether to fetch the provider.
                                    if (json.getString(KEY_PROVIDER_ID) != null) {
                                        ProvidersAPI.getProvider(getApplicationContext(), json.getString(KEY_PROVIDER_ID), new RequestListener() {
                                            @Override
                                            public void onSuccess(JSONObject jsonObject) {
                                                final Provider provider = new Provider(jsonObject);
                                                if (provider.isValid()) {
                                                    showMessageNotification(json.getString("alert"), provider, true);
                                                }
                                                else {
                                                    // An invalid provider reuses the failure path, so
                                                    // the notification opens SplashActivity even though
                                                    // the login check succeeded.
                                                    onFailure(-1, null);
                                                }
                                            }

                                            @Override
                                            public void onSuccess(JSONArray jsonArray) {

                                            }

                                            @Override
                                            public void onFailure(int i, String s) {
                                                showMessageNotification(json.getString("alert"), null, false);
                                            }
                                        });
                                    } else {
                                        // Without a provider id the signed-in user still gets a
                                        // notification that opens ChatsOverviewActivity.
                                        showMessageNotification(json.getString("alert"), null, true);
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    showMessageNotification(json.getString("alert"), null, false);
                                }
                            });
                        }
                        break;
                    // default sits directly above the Info label, so unknown types fall through
                    // into the Info handling.
                    default:
                    case PUSH_TYPE_INFO:
                        if (json.getString("alert") != null) {
                            checkLogin(new SuccessListener() {
                                @Override
                                public void onSuccess(User user) {
                                    //logged in
                                    showInfoNotification(json.getString("alert"), true);
                                }

                                @Override
                                public void onFailure() {
                                    showInfoNotification(json.getString("alert"), false);
                                }
                            });
                        }
                        break;
                }
            }
            catch (Exception e) {
                // Any exception raised while reading the payload drops the message; it is only
                // logged.
                Log.e(TAG, "error parsing push data: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Asks the server for the current user and calls at most one of the listener's methods.
     */
    private void checkLogin(final SuccessListener listener) {
        UsersAPI.getUserMe(getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                User user = new User(jsonObject);
                // If the response parses to an invalid user, neither callback runs, so the caller
                // shows no notification.
                if (user.isValid()) {
                    // The user is stored and the installation refreshed before the listener runs,
                    // so the notification code sees the updated session.
                    Preferences.setCurrentUser(getApplicationContext(), jsonObject);
                    Crashlytics.setUserIdentifier(user.getId());
                    //update firebase installation - user might be logged in now
                    FirebaseInstanceIDService.updateInstallation(getApplicationContext(), false);

                    if (listener != null) {
                        listener.onSuccess(user);
                    }
                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onFailure(int i, String s) {
                // Any request failure, whatever its code, counts as signed out.
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * Generic notification: tapping it opens TabBarActivity when signed in, otherwise
     * SplashActivity. It uses default priority, lower than the other three kinds.
     */
    private void showInfoNotification(@NonNull String message, boolean loggedIn) {
        SpannableStringBuilder title = new SpannableStringBuilder(MSApplication.getAppName(getApplicationContext()));
        // Bolds the whole app name used as both the collapsed and expanded title.
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // SINGLE_TOP with CLEAR_TOP brings an existing instance of the target to the front and
        // clears what lies above it, instead of stacking a new copy.
        Intent goToAppIntent = new Intent(getApplicationContext(), (loggedIn) ? TabBarActivity.class : SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and
        // replaces its extras. The stack holds only the target activity, not its manifest parents.
        PendingIntent pendingIntent = TaskStackBuilder.create(getApplicationContext())
                .addNextIntent(goToAppIntent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_action_daltalio_small_icon_black)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message));

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_INFO, builder.build());
    }

    /**
     * orderStatus picks the target screen through ActivityHelper when signed in; order may be null
     * and is passed through as an extra either way.
     */
    private void showOrderNotification(@NonNull String message, int orderStatus, boolean loggedIn, @Nullable Order order) {
        SpannableStringBuilder title = new SpannableStringBuilder(MSApplication.getAppName(getApplicationContext()));
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Worked example: the callback passes -1 for a completed, unreviewed order, so
        // resolveActivityFromOrder(-1) decides the screen. A failed fetch passes 0.
        Intent goToAppIntent = new Intent(getApplicationContext(), (loggedIn) ? ActivityHelper.resolveActivityFromOrder(orderStatus) : SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The review screen submits for the order it is handed.
        goToAppIntent.putExtra("order", order);
        PendingIntent pendingIntent = TaskStackBuilder.create(getApplicationContext())
                .addNextIntent(goToAppIntent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_action_daltalio_small_icon_black)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message));

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // All five order-related push types share this id, so the latest one replaces any earlier
        // order notification.
        manager.notify(NOTIFICATION_ORDER, builder.build());
    }

    /**
     * Tapping opens TabBarActivity when signed in, otherwise SplashActivity, at high priority.
     */
    private void showAppointmentNotification(@NonNull String message, boolean loggedIn) {
        SpannableStringBuilder title = new SpannableStringBuilder(MSApplication.getAppName(getApplicationContext()));
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        Intent goToAppIntent = new Intent(getApplicationContext(), (loggedIn) ? TabBarActivity.class : SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = TaskStackBuilder.create(getApplicationContext())
                .addNextIntentWithParentStack(goToAppIntent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_action_daltalio_small_icon_black)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message));

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_APPOINTMENT, builder.build());
    }

    /**
     * provider is accepted but not read here; the text is the push's alert and the tap opens the
     * chats overview when loggedIn is true.
     */
    private void showMessageNotification(@NonNull String message, @Nullable Provider provider, boolean loggedIn) {
        SpannableStringBuilder title = new SpannableStringBuilder(MSApplication.getAppName(getApplicationContext()));
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        Intent goToAppIntent = new Intent(getApplicationContext(), (loggedIn) ? ChatsOverviewActivity.class : SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = TaskStackBuilder.create(getApplicationContext())
                .addNextIntentWithParentStack(goToAppIntent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_action_daltalio_small_icon_black)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message));

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_CHAT_MESSAGE, builder.build());
    }

    /**
     * Result of checkLogin: onSuccess receives the validated user and onFailure signals that the
     * user request failed.
     */
    private interface SuccessListener {
        void onSuccess(User user);
        void onFailure();
    }
}
