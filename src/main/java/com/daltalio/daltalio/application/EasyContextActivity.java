/*
 * Base activity that keeps one close receiver registered from onCreate to onDestroy and registers
 * the location-provider, connectivity and session-expiry receivers in onResume, unregistering them
 * in onPause. Each resume runs the GPS and connectivity checks at once, and the provider and
 * connectivity receivers post the same checks as main-thread messages. The last-seen connectivity
 * state and the location dialog are kept between calls, so subclasses hear of connectivity only on
 * a change and see one reused dialog. Subclasses customise it through setGPSRequired,
 * setPollingActive and the hooks onPollingIntervalAction, onConnectivityChanged and
 * onSessionExpired. These setters must be called before onResume if they are to take effect on
 * that resume.
 */
package com.daltalio.daltalio.application;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.appstart.LoginActivity;
import com.daltalio.daltalio.location.LocationUtils;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.manestreemapi.api.SessionCache;

/**
 * Base activity that, while resumed, listens for location-provider, connectivity and session-expiry
 * broadcasts, and from creation to destruction for close broadcasts. It can also run a periodic
 * polling callback on the main thread.
 */
public class EasyContextActivity extends AppCompatActivity {
    /**
     * Fine-location permission. checkGPSProvider requests it with request code 0, and
     * onRequestPermissionsResult handles that code.
     */
    private static final String PERMISSION_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Action of the close broadcast. Every instance registered for it finishes if it is closeable
     * or if the intent has the "forced" extra set to true. onSessionExpired and
     * MSApplication.fetchGlobalConfig send it.
     */
    public static final String BROADCAST_CLOSE_ACTIVITY = "com.daltalio.daltalio.broadcast.user.close_activity";
    protected Context mContext;
    /**
     * Off by default, so checkGPSProvider does nothing and a plain EasyContextActivity never asks
     * for location.
     */
    private boolean mGPSRequired = false;
    /**
     * Set once the session-expired dialog has been shown, so repeated expiry broadcasts do not
     * stack dialogs.
     */
    private boolean mSessionExpired = false;
    private boolean mCloseable = true;
    /**
     * Last-seen connectivity state, used by checkInternetConnectivity to detect changes. All three
     * start false, so on a first resume while offline and not roaming no callback fires.
     */
    private boolean mMobileNetworkEnabled = false;
    private boolean mWifiEnabled = false;
    private boolean mRoamingEnabled = false;
    /**
     * Optional view shown when location permission is denied. If it is null, a denial finishes the
     * activity instead.
     */
    protected View alertDialog;
    protected View btnTop;
    protected View btnBot;
    private AlertDialog mGPSOptionsAlertDialog;
    /**
     * Becomes true once a denial has made alertDialog visible. Together with
     * mLocationPermissionAlreadyRequested, it stops checkGPSProvider from requesting the
     * permission again.
     */
    private boolean mAlertDialogSet = false;
    private boolean mLocationPermissionAlreadyRequested = false;
    private ProgressDialog mLoadingDialog;
    private Handler mHandler;
    private boolean mPollingActive = false;
    /**
     * True only between onResume and onPause. This stops the polling chain while paused even when
     * mPollingActive is still true.
     */
    private boolean mPollingContinue;
    /**
     * Delay in milliseconds for the first tick after resume and for each later tick.
     */
    private int POLLING_INTERVAL = 7000;
    /**
     * Polling hook run on the main thread on each tick. By default it does nothing.
     */
    protected void onPollingIntervalAction(){

    }
    /**
     * Setting true starts no chain until the next onResume. Setting false ends a running chain at
     * its next tick, which then does not repost.
     */
    public void setPollingActive(boolean active){
        mPollingActive = active;
    }

    /**
     * The new value applies from the next postDelayed. A tick already queued keeps its old delay.
     */
    public void setPollingInterval(int millis){
        POLLING_INTERVAL = millis;
    }

    /**
     * Reposts itself only while both flags hold, so at most one chain runs. For example, with the
     * default 7000 ms and a resume at t=0, the action runs at 7 s, 14 s and so on until onPause.
     */
    private final Runnable RUNNABLE_POLLING = new Runnable() {
        @Override
        public void run() {
            if(mPollingActive && mPollingContinue){
                onPollingIntervalAction();
                mHandler.postDelayed(this, POLLING_INTERVAL);
            }

        }
    };
    public void setCloseable(boolean closeable){
        mCloseable = closeable;
    }
    /**
     * Any exception thrown by finish is swallowed.
     */
    private final BroadcastReceiver BROADCAST_RECEIVER_CLOSE_ACTIVITY = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Instances set not closeable survive a normal close broadcast but not one with
                // "forced" set to true.
                if (mCloseable || intent.getBooleanExtra("forced", false))
                    finish();
            }catch (Exception e){}
        }
    };
    private final BroadcastReceiver BROADCAST_RECEIVER_GPS_SERVICE = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equalsIgnoreCase(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        @Override
                        public void run() {
                            checkGPSProvider();
                        }
                    });
                }
            }
        }
    };
    /**
     * Does nothing unless GPS is required. Without location permission it requests it with code 0,
     * handled in onRequestPermissionsResult; after a denial has shown the alertDialog view it asks
     * no more on its own. With permission but the provider off, it shows the
     * location-services dialog, creating it once and re-showing the same one later. Once the
     * provider is on, that dialog is dismissed.
     */
    private void checkGPSProvider() {
        if (mGPSRequired) {
            if (!LocationUtils.checkLocationPermissions(mContext)) {
                // The permission is requested on every check until both flags are true, which
                // means a denial must have shown alertDialog. After that, later resumes ask no
                // more.
                if (!mAlertDialogSet || !mLocationPermissionAlreadyRequested) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{PERMISSION_LOCATION},
                            0);

                    mLocationPermissionAlreadyRequested = true;
                }
            } else if (!LocationUtils.checkGPSEnabled(mContext, false)) {
                if (mGPSOptionsAlertDialog != null)
                    mGPSOptionsAlertDialog.show();
                else
                    mGPSOptionsAlertDialog = LocationUtils.showAlertDialogLocationServices(this);
            }else {
                if(mGPSOptionsAlertDialog != null)
                    try {
                        mGPSOptionsAlertDialog.dismiss();
                    }catch (Exception e){}
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // An empty grantResults, as for a cancelled request, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (alertDialog != null) {
                        alertDialog.setVisibility(View.GONE);
                    }
                    // Re-checks now that the permission is granted, so the provider state is
                    // checked right away.
                    checkGPSProvider();
                } else {
                    if (alertDialog != null) {
                        alertDialog.setVisibility(View.VISIBLE);
                        mAlertDialogSet = true;
                    }else{
                        // With no fallback view, a denial closes the screen.
                        finish();
                    }
                }
                return;
            }
            default:
                // Any other request code falls through to the framework or fragment handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void onCancelClick(){
        finish();
    }
    private void onOkClick(){
        ActivityCompat.requestPermissions(this,
                new String[]{PERMISSION_LOCATION},
                0);
    }

    private final BroadcastReceiver BROADCAST_RECEIVER_CONNECTIVITY = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    checkInternetConnectivity();
                }
            });

        }
    };
    private final BroadcastReceiver BROADCAST_RECEIVER_SESSION_EXPIRED = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSessionExpired();
        }
    };

    /**
     * Reads the mobile and Wi-Fi network info separately. Roaming is taken only from the mobile
     * network, and a null info counts as disconnected or not roaming.
     */
    private void checkInternetConnectivity() {
        boolean mobileNetworkEnabled;
        boolean wifiEnabled;
        boolean isRoaming;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo infoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo infoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mobileNetworkEnabled = !(infoMobile == null || !infoMobile.isConnected());
        wifiEnabled = !(infoWifi == null || !infoWifi.isConnected());
        isRoaming = !(infoMobile == null || !infoMobile.isRoaming());
        // Notify only when the connectivity state actually changed
        if(mobileNetworkEnabled != mMobileNetworkEnabled || wifiEnabled != mWifiEnabled || isRoaming != mRoamingEnabled){
            mMobileNetworkEnabled = mobileNetworkEnabled;
            mWifiEnabled = wifiEnabled;
            mRoamingEnabled = isRoaming;
            // Internet counts as available if either network is connected. For example, Wi-Fi
            // connected with mobile down gives onConnectivityChanged(true, false, true).
            onConnectivityChanged(mMobileNetworkEnabled || mWifiEnabled, mRoamingEnabled, mWifiEnabled);
        }

    }

    /**
     * Connectivity hook called only on a state change. By default it only logs.
     */
    protected void onConnectivityChanged(boolean hasInternetConnection, boolean isRoaming, boolean isWifiConnected) {
        Log.i("CONNECTIVITY", "internet connection " + hasInternetConnection + ", roaming " + isRoaming + ", wifi " + isWifiConnected);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mHandler = new Handler(Looper.getMainLooper());
        // Registered until onDestroy, so screens in the back stack close too.
        registerReceiver(BROADCAST_RECEIVER_CLOSE_ACTIVITY, new IntentFilter(EasyContextActivity.BROADCAST_CLOSE_ACTIVITY));
        // An activity created after a forced update was flagged closes at once, because the forced
        // broadcast reached only activities that already existed.
        if(MSApplication.isForcedUpdate())
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each receiver registered here has a matching unregisterReceiver in onPause.
        registerReceiver(BROADCAST_RECEIVER_GPS_SERVICE, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        IntentFilter intentFilterConnectivity = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilterConnectivity.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(BROADCAST_RECEIVER_CONNECTIVITY, intentFilterConnectivity);
        registerReceiver(BROADCAST_RECEIVER_SESSION_EXPIRED, new IntentFilter("com.daltalio.user.BROADCAST.X-DaltaLio-Session-Expired"));
        // Runs both checks at once rather than waiting for a broadcast, so state that changed
        // while paused is caught.
        checkGPSProvider();
        checkInternetConnectivity();
        mPollingContinue = true;
        // A tick still queued from before the pause would start a second chain.
        mHandler.removeCallbacks(RUNNABLE_POLLING);
        // The chain's first tick comes one interval after resume, not immediately.
        if(mPollingActive)
            mHandler.postDelayed(RUNNABLE_POLLING, POLLING_INTERVAL);
    }

    @Override
    protected void onPause() {
        // Cleared first so that a tick already queued does not run the action or repost.
        mPollingContinue = false;
        // Hides the soft keyboard from whichever view has focus before the screen goes away.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // These must match the registrations in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(BROADCAST_RECEIVER_GPS_SERVICE);
        unregisterReceiver(BROADCAST_RECEIVER_CONNECTIVITY);
        unregisterReceiver(BROADCAST_RECEIVER_SESSION_EXPIRED);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate.
        unregisterReceiver(BROADCAST_RECEIVER_CLOSE_ACTIVITY);
        super.onDestroy();
    }
    /**
     * Shows the session-expired dialog at most once per activity instance. Confirming it clears
     * the stored auth token and opens login. It then broadcasts close to the other open
     * EasyContextActivity instances, except those set not closeable, and finishes this one.
     */
    protected void onSessionExpired() {
        dismissLoadingDialog();
        if(!mSessionExpired){
            Utils.showAlertDialog(mContext, R.string.error_message_session_expired, R.string.dialog_string_go_back_to_login, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SessionCache.setAuthToken(mContext, null);
                    startActivity(new Intent(mContext, LoginActivity.class));
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
                    // Sent with no "forced" extra, so instances set not closeable stay open.
                    sendBroadcast(new Intent(EasyContextActivity.BROADCAST_CLOSE_ACTIVITY));
                    finish();
                }
            });
            mSessionExpired = true;
        }
    }
    protected Activity getActivityContext(){
        return this;
    }

    /**
     * Checks only the active network, unlike the per-type check behind onConnectivityChanged.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public boolean isGPSRequired() {
        return mGPSRequired;
    }

    public void setGPSRequired(boolean mGPSRequired) {
        this.mGPSRequired = mGPSRequired;
    }

    /**
     * Creates the loading dialog on first use and re-shows the same instance later.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        } else {
            mLoadingDialog = Utils.showLoadingDialog(mContext);
        }
    }

    /**
     * Keeps the instance for reuse. Does nothing if no loading dialog was ever shown.
     */
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
