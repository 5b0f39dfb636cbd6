/*
 * Keeps the server's installation record in step with this device's Firebase messaging token. When
 * Firebase issues a new token, onTokenRefresh calls updateInstallation. The push service also
 * calls it after a successful login check. It sends the app name, version and package with the
 * token, and only logs the outcome.
 */
package com.daltalio.daltalio.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.ManeAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FIREBASE_TOKEN";

    @Override
    public void onTokenRefresh() {
        // This token is only logged; updateInstallation reads the token again itself.
        String token = FirebaseInstanceId.getInstance().getToken();

        updateInstallation(getApplicationContext(), false);

        Log.e(TAG, "new token: "+token);
    }

    /**
     * incrementOpenCount is passed to the server unchanged; both callers in this document pass
     * false.
     */
    public static void updateInstallation(Context context, boolean incrementOpenCount) {
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        try {
            // The version is name plus code, for example "2.1" and 34 give "2.1.34". A null token
            // is sent as an empty string.
            ManeAPI.setInstallation(context, MSApplication.getInstance().getAppName(), MSApplication.getInstance().getAppVersionName()+"."+MSApplication.getInstance().getAppVersionCode(), MSApplication.getInstance().getAppPackageName(), fcmToken != null ? fcmToken : "", incrementOpenCount, new RequestListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.e(TAG, "installation updated: "+jsonObject.toString());
                }

                @Override
                public void onSuccess(JSONArray jsonArray) {

                }

                @Override
                public void onFailure(int i, String s) {
                    Log.e(TAG, "failed to update installation: "+s+" "+i);
                }
            });
        }
        catch (Exception e) {
            // Errors while collecting app data or starting the request are only logged, and
            // nothing is retried.
            Log.e(TAG, "error fetching app data: "+e.getLocalizedMessage());
        }
    }
}
