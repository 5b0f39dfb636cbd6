package com.daltalio.manestreemapi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.daltalio.manestreemapi.api.SessionCache;

import java.util.UUID;

/**
 * DaltalioApi singleton:
 * Provides basic access to configure 'global' variables for the Request Builder, e.g.
 * - environment
 */
public class DaltalioApi {
    /**
     * Created by the first getInstance call; contexts passed to later calls are not used.
     */
    private static DaltalioApi msInstance;

    /**
     * These initial values are always overwritten by the constructor from SessionCache. On a fresh
     * install that means production and provider mode.
     */
    private boolean development = true;
    private boolean printGetUrl = false;
    private int authenticationMode = AUTHENTICATION_STATE_PROVIDER;

    public static final int AUTHENTICATION_STATE_PROVIDER = 0;
    public static final int AUTHENTICATION_STATE_USER = 1;

    /**
     * Singleton via getInstance(context)
     */
    private DaltalioApi(@NonNull Context context) {
        development = SessionCache.isDevelopment(context);
        authenticationMode = SessionCache.getAuthenticationMode(context);
    }

    /**
     * Get singleton instance of this class, the first time, the context must be defined!
     * @param context required context for session cache
     * @return current instance of DaltalioApi
     */
    public static DaltalioApi getInstance(@NonNull Context context) {
        // Only the first caller's context reaches the constructor.
        if (msInstance == null) {
            msInstance = new DaltalioApi(context);
        }
        return msInstance;
    }

    /**
     * Notify environment: Production!
     * Ensures you're sending data to the intended environment.
     * @return DaltalioApi
     */
    public DaltalioApi setProductionEnvironment() {
        // This changes memory only; call savePreferences so that the next process start reads the
        // same environment.
        this.development = false;
        return this;
    }

    /**
     * Notify environment: Development!
     * Ensures you're sending data to the intended environment.
     * @return DaltalioApi
     */
    public DaltalioApi setDevelopmentEnvironment() {
        this.development = true;
        return this;
    }

    /**
     * Set Provider mode for this API,
     * needs to be called before a request is created, else, the current set
     * @return DaltalioApi
     */
    public DaltalioApi initForProviderApp() {
        // The mode is read each time headers or broadcasts are built, so it applies to requests
        // sent after this call.
        this.authenticationMode = AUTHENTICATION_STATE_PROVIDER;
        return this;
    }

    /**
     * Set User mode for this API
     * needs to be called before a request is created, else, the current set
     * @return DaltalioApi
     */
    public DaltalioApi initForUserApp() {
        this.authenticationMode = AUTHENTICATION_STATE_USER;
        return this;
    }

    /**
     * Get the unique identity of the device, this id is only created once
     * in case of failure, there is a fallback
     */
    public static String getDeviceId(@NonNull Context context) {
        // The token is generated once and persisted. If any step throws, "unknown" is returned and
        // nothing is stored, so a later call tries again.
        String instanceToken;
        try {
            instanceToken = SessionCache.getInstanceToken(context);
            if (instanceToken == null) {
                instanceToken = UUID.randomUUID().toString();
                SessionCache.setInstanceToken(context, instanceToken);
                Log.e("INSTANCE_TOKEN", "new instance token set: " + instanceToken);
            }
        } catch (Exception ignore) {
            instanceToken = "unknown";
        }
        return instanceToken;
    }

    /**
     * Save configuration to preferences
     * Will be used on later call to {@link #getInstance(Context)}
     * @return fluent interface
     */
    public DaltalioApi savePreferences(@NonNull Context context) {
        // Both values are written with apply, which is asynchronous, and are read back by the
        // constructor on the next start.
        SessionCache.setDevelopment(context, development);
        SessionCache.setAuthenticationMode(context, authenticationMode);
        return this;
    }

    /**
     * Ask if we're on development mode
     * @return True if development
     */
    public static boolean isDevelopment() {
        // This is static: it returns false while no instance exists, so URL selection then uses
        // production.
        return msInstance != null && msInstance.development;
    }

    /**
     * Ask which application we are in (provider/user)
     * @return 0 = provider; 1 = user
     */
    public int getAuthenticationMode() {
        return authenticationMode;
    }

    public boolean shouldPrintGetUrl() {
        return printGetUrl;
    }

    public DaltalioApi setPrintGetUrl(boolean printGetUrl) {
        this.printGetUrl = printGetUrl;
        return this;
    }
}
