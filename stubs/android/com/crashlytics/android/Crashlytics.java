// Stand-in for com.crashlytics.android.Crashlytics (crash reporting kit). No reports are sent; the user
// identifier is only logged.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setUserIdentifier(String identifier) {
        Log.d("Crashlytics", "user identifier: " + identifier);
    }
}
