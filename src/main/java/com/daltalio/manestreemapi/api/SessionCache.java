package com.daltalio.manestreemapi.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.daltalio.manestreemapi.DaltalioApi;

/**
 * Cached session data
 * includes: session token
 */
public class SessionCache {
    /**
     * All session values live in this one private preferences file under namespaced keys.
     */
    private static final String PREFERENCES_NAME = "com.daltalio.msprovider.session-cache.preferences";
    private static final String PREFERENCES_KEY_AUTH_TOKEN = "com.daltalio.msprovider.session-cache.authToken";
    private static final String PREFERENCES_KEY_DEVELOPMENT = "com.daltalio.msprovider.session-cache.devEnvironment";
    private static final String PREFERENCES_KEY_AUTHENTICATION_MODE = "com.daltalio.msprovider.session-cache.authenticationMode";
    private static final String PREFERENCES_KEY_REFRESH_TOKEN = "com.daltalio.msprovider.session-cache.refreshToken";
    private static final String PREFERENCES_KEY_INSTANCE_TOKEN = "com.daltalio.msprovider.session-cache.instanceToken";

    private static SharedPreferences getPreferences(@NonNull Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Get the current auth-token from Session
     *
     * @return current authentication token or null
     */
    public static String getAuthToken(@NonNull Context context) {
        return getPreferences(context).getString(PREFERENCES_KEY_AUTH_TOKEN, null);
    }
    
    /**
     * Get the current refresh-token from Session
     *
     * @return current refresh token or null
     */
    public static String getRefreshToken(@NonNull Context context) {
        return getPreferences(context).getString(PREFERENCES_KEY_REFRESH_TOKEN, null);
    }

    /**
     * Set/overwrite the authToken for future api calls, null removes it
     *
     * @param authToken
     */
    public static void setAuthToken(@NonNull Context context, @Nullable String authToken) {
        // null removes the key, so getAuthToken returns null again.
        if (authToken != null) {
            // apply writes to disk asynchronously, but reads in the same process see the new value
            // at once.
            getPreferences(context).edit().putString(PREFERENCES_KEY_AUTH_TOKEN, authToken).apply();
        } else {
            getPreferences(context).edit().remove(PREFERENCES_KEY_AUTH_TOKEN).apply();
        }
    }
    
    /**
     * Set/overwrite the refresh token for future api calls, null removes it
     *
     * @param refreshToken
     */
    public static void setRefreshToken(@NonNull Context context, @Nullable String refreshToken) {
        if (refreshToken != null) {
            getPreferences(context).edit().putString(PREFERENCES_KEY_REFRESH_TOKEN, refreshToken).apply();
        } else {
            getPreferences(context).edit().remove(PREFERENCES_KEY_REFRESH_TOKEN).apply();
        }
    }

    /**
     * Set environment, whether it is development or production
     * This is accessible globally, from anywhere in the app.
     * @param context  application context
     * @param development  True = development; False = Production
     */
    public static void setDevelopment(@NonNull Context context, boolean development) {
        getPreferences(context).edit().putBoolean(PREFERENCES_KEY_DEVELOPMENT, development).apply();
    }

    /**
     * Is this environment in development mode?
     * @param context context
     * @return True if were in development mode
     */
    public static boolean isDevelopment(@NonNull Context context) {
        // The default is false, so a fresh install reads as production.
        return getPreferences(context).getBoolean(PREFERENCES_KEY_DEVELOPMENT, false);
    }

    /**
     * Set authentication mode
     * @param context  Application context
     * @param mode  Authentication Mode 0x0: Provider; 0x1: User
     */
    public static void setAuthenticationMode(@NonNull Context context, int mode) {
        getPreferences(context).edit().putInt(PREFERENCES_KEY_AUTHENTICATION_MODE, mode).apply();
    }

    /**
     * Get the current authentication mode (provider = 0x0; user = 0x1)
     * @param context Application context
     * @return Authentication mode 0x0: Provider; 0x1: User
     */
    public static int getAuthenticationMode(@NonNull Context context) {
        return getPreferences(context).getInt(PREFERENCES_KEY_AUTHENTICATION_MODE, DaltalioApi.AUTHENTICATION_STATE_PROVIDER);
    }

    /**
     * Save instance-token to cache
     */
    public static void setInstanceToken(@NonNull Context context, @Nullable String instanceToken) {
        // Write failures are swallowed. getDeviceId still returns its newly generated token for
        // that call, even if it was not stored.
        if (instanceToken != null) {
            try {
                getPreferences(context).edit().putString(PREFERENCES_KEY_INSTANCE_TOKEN, instanceToken).apply();
            } catch(Exception ignore) { }
        } else {
            try {
                getPreferences(context).edit().remove(PREFERENCES_KEY_INSTANCE_TOKEN).apply();
            } catch(Exception ignore) { }
        }
    }

    /**
     * Get currently saved instance-token
     */
    public static String getInstanceToken(@NonNull Context context) {
        // Returns null until a token is set; getDeviceId creates one in that case.
        return getPreferences(context).getString(PREFERENCES_KEY_INSTANCE_TOKEN, null);
    }
}
