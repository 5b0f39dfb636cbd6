/*
 * Holds the header names, the bearer template and the broadcast actions shared by the request
 * code. It also picks the authorization header name from the authentication mode stored on the
 * DaltalioApi singleton.
 */
package com.daltalio.manestreemapi.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.daltalio.manestreemapi.DaltalioApi;

/**
 * Constants for API data types
 */
public class ApiConstants {

    public static final String AUTH_HEADER_KEY_PROVIDER = "X-DaltaLio-Provider-Authorization";
    public static final String AUTH_HEADER_KEY_USER = "X-DaltaLio-Authorization";
    public static final String AUTH_HEADER_PLACEHOLDER_TOKEN = "[token]";
    /**
     * RequestBuilder replaces the placeholder with the token, so token abc becomes Bearer abc.
     */
    public static final String AUTH_HEADER_VAL = "Bearer " + AUTH_HEADER_PLACEHOLDER_TOKEN;
    public static final String INSTALLATION_HEADER_KEY = "X-DaltaLio-InstallationId";

    /**
     * Calling this can create the DaltalioApi singleton from this context. A stored mode other
     * than 0 or 1 yields the generic header name.
     */
    public static String getAuthHeaderKey(@NonNull Context context) {
        switch (DaltalioApi.getInstance(context).getAuthenticationMode()) {
            case DaltalioApi.AUTHENTICATION_STATE_PROVIDER:
                return AUTH_HEADER_KEY_PROVIDER;
            case DaltalioApi.AUTHENTICATION_STATE_USER:
                return AUTH_HEADER_KEY_USER;
            default:
                return "X-DaltaLio";
        }
    }

    public static final String BROADCAST_UNAUTHORIZED_PROVIDER = "com.daltalio.provider.BROADCAST.X-DaltaLio-Session-Expired";
    public static final String BROADCAST_UNAUTHORIZED_USER = "com.daltalio.user.BROADCAST.X-DaltaLio-Session-Expired";

    public static final String KEY_SESSION_TOKEN = "session_token";
}
