/*
 * Application subclass that stores itself in a static field so that static helpers can read
 * resources and package info without a caller's Context, each returning a default (empty string,
 * black, 0 or null) on any exception. onCreate sets the default font and initialises the Facebook
 * SDK, Fabric with the Crashlytics and Twitter kits, and the Daltalio API in the production
 * environment. fetchGlobalConfig loads the remote config and saves its non-empty support and emoji
 * strings to preferences. If the installed version code is below the required one, it sets the
 * forced-update flag, sends a forced close broadcast and opens UpdateActivity.
 * EasyContextActivity.onCreate reads that flag to finish screens created afterwards.
 */
package com.daltalio.daltalio.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.daltalio.daltalio.activities.appstart.UpdateActivity;
import com.daltalio.daltalio.utils.FontOverride;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.manestreemapi.DaltalioApi;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.ManeAPI;
import com.daltalio.manestreemapi.json.EasyJSONObject;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSApplication extends Application {

    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    /**
     * Set in onCreate. Until then getAppContext returns null and the resource helpers return their
     * defaults.
     */
    private static MSApplication msInstance;

    /**
     * Reset to false at the start of each fetch and set true only when the config requires a newer
     * version. Read through isForcedUpdate.
     */
    private boolean mForcedUpdate = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything below calls getAppContext, which would otherwise return null.
        msInstance = this;

        FontOverride.setDefaultFont(this, "MONOSPACE", "fonts/raleway_regular.ttf");


        FacebookSdk.sdkInitialize(getAppContext());
        AppEventsLogger.activateApp(this);

        initFabric();

        DaltalioApi.getInstance(getApplicationContext()).initForUserApp();
        DaltalioApi.getInstance(getApplicationContext()).initForUserApp().setProductionEnvironment().savePreferences(getApplicationContext());

    }

    private void initFabric() {
        Fabric.with(getAppContext(), new Crashlytics(), new TwitterCore(new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET)), new TweetComposer());
    }

    public static MSApplication getInstance() {
        return msInstance;
    }

    /**
     * If msInstance is null, the resulting NullPointerException is caught and null is returned.
     */
    public static Context getAppContext() {
        Context ctx = null;
        try {
            //noinspection ConstantConditions
            ctx = msInstance.getApplicationContext();
        } catch (Exception ignored) {
        }

        return ctx;
    }

    public static String getAppString(int resId) {
        String string = "";
        try {
            // A null context or an unknown resource id both end in the caught exception, giving
            // "".
            string = getAppContext().getResources().getString(resId);
        } catch (Exception e) {
        }
        return string;
    }

    public static int getAppColor(int colorResId) {
        // Black is returned when the context is missing or the id cannot be resolved.
        int color = Color.BLACK;
        try {
            color = getAppContext().getResources().getColor(colorResId);
        } catch (Exception e) {
        }
        return color;
    }

    public static int getAppDimenPx(int resId) {
        // Returns 0 on failure.
        int dimenPx = 0;
        try {
            dimenPx = getAppContext().getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
        }
        return dimenPx;
    }

    public void fetchGlobalConfig() {
        mForcedUpdate = false;
        // Only a JSON object response is acted on. Array responses and failures are ignored, so
        // after a failed fetch mForcedUpdate stays false.
        ManeAPI.getConfig(getApplicationContext(), new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                EasyJSONObject result = EasyJSONObject.createObject(jsonObject);

                String phoneSupport = result.getEasyJSONObject("params").getString("provider_support_phone");
                String textSupport = result.getEasyJSONObject("params").getString("service_text_phone");
                if(phoneSupport != null && phoneSupport.length() > 0){
                    Preferences.setStringPreference("support_phone", phoneSupport, getApplicationContext());
                }
                if(textSupport != null && textSupport.length() > 0){
                    Preferences.setStringPreference("support_text", textSupport, getApplicationContext());
                }
                // A missing key gives 0, which never forces an update. For example, installed 41
                // and required 42 forces the update, while required 41 does not.
                int version_code = result.getEasyJSONObject("params").getInt("android_version_code_user", 0);
                if(getAppVersionCode() < version_code){
                    Log.e("CONFIG","app update required! current version is " + getAppVersionCode() + ", required is " + version_code);
                    mForcedUpdate = true;
                    try{
                        // "forced" closes every open EasyContextActivity, even one set not
                        // closeable.
                        sendBroadcast(new Intent(EasyContextActivity.BROADCAST_CLOSE_ACTIVITY).putExtra("forced",true));
                    }catch (Exception e){}
                    try{
                        // FLAG_ACTIVITY_NEW_TASK is needed because this starts an activity from
                        // the application context, not from an activity.
                        startActivity(new Intent(getApplicationContext(), UpdateActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }catch (Exception e){}
                }
                String multiple_services_emoji = result.getEasyJSONObject("params").getString("multiple_services_emoji");
                if(multiple_services_emoji != null && multiple_services_emoji.length() > 0){
                    Preferences.setStringPreference("multiple_services_emoji", multiple_services_emoji, getApplicationContext());
                }
                String provider_location_emoji = result.getEasyJSONObject("params").getString("provider_location_emoji");
                if(provider_location_emoji != null && provider_location_emoji.length() > 0){
                    Preferences.setStringPreference("provider_location_emoji", provider_location_emoji, getApplicationContext());
                }

            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    public static boolean isForcedUpdate() {
        // False before onCreate has run or when no forced update was detected.
        return (msInstance != null && msInstance.mForcedUpdate);
    }


    public int getAppVersionCode() {
        return getAppVersionCode(getApplicationContext());
    }

    /**
     * Returns 0 if the package lookup fails. That is below any positive required code, so
     * fetchGlobalConfig would then force an update.
     */
    public static int getAppVersionCode(@NonNull Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    public String getAppVersionName() {
        return getAppVersionName(getApplicationContext());
    }

    public static String getAppVersionName(@NonNull Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    public String getAppPackageName() {
        return getAppPackageName(getApplicationContext());
    }

    public static String getAppPackageName(@NonNull Context context) {
        String packageName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (Exception e) {
        }
        return packageName;
    }

    public String getAppName() {
        return getAppName(getApplicationContext());
    }

    /**
     * If the label is not a String, the cast fails and the exception is caught, giving "".
     */
    public static String getAppName(@NonNull Context context) {
        String appName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appName = (String) context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
        } catch (Exception e) {
        }
        return appName;
    }
}
