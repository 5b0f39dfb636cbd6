/*
 * Builds and sends the app-level server calls: registering this installation, fetching config,
 * listing conversations and checking a promo code. Each method gets the shared RequestBuilder for
 * the context, picks the HTTP verb, optionally calls setAuthorizationHeader, adds body fields,
 * sets the full URL from API.getApiUrl() plus a route, and then sends. The methods return nothing,
 * so results reach callers only through the listener handed to the builder. The route, placeholder
 * and parameter constants are public so callers can use the same strings.
 */
package com.daltalio.manestreemapi.api.calls;

import android.content.Context;
import android.support.annotation.NonNull;

import com.daltalio.manestreemapi.API;
import com.daltalio.manestreemapi.DaltalioApi;
import com.daltalio.manestreemapi.api.RequestBuilder;
import com.daltalio.manestreemapi.api.RequestListener;

import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class ManeAPI
{
    //Routes
    public static final String ROUTE_SET_INSTALLATION = "/installations";
    public static final String ROUTE_GET_CONFIG = "/config";
    /**
     * The bracketed segment must match PLACEHOLDER_PROMO_CODE exactly, or replace finds nothing
     * and the literal "[promoCode]" ends up in the URL.
     */
    public static final String ROUTE_CHECK_PROMO_CODES = "/promocodes/[promoCode]/check";
    public static final String ROUTE_GET_CONVERSATIONS = "/conversations/my";

    //Placeholders
    public static final String PLACEHOLDER_PROMO_CODE = "[promoCode]";

    //Parameters
    public static final String PARAM_APP_IDENTIFIER = "app_identifier";
    public static final String PARAM_APP_NAME = "app_name";
    public static final String PARAM_APP_VERSION = "app_version";
    public static final String PARAM_TIMEZONE = "time_zone";
    public static final String PARAM_INSTALLATION_ID = "installation_id";
    public static final String PARAM_DEVICE_TYPE = "device_type";
    public static final String PARAM_LOCALE_IDENTIFIER = "locale_identifier";
    public static final String PARAM_DEVICE_TOKEN = "device_token";
    public static final String PARAM_BADGE = "badge";
    public static final String PARAM_INCREMENT_APP_OPENS = "increment_app_opens";

    /**
     * Posts a full installation record. Timezone and locale are the device defaults at call time,
     * such as an ID like "Europe/Paris" and a locale string like "en_US". The installation ID
     * comes from DaltalioApi.getDeviceId, the device type is fixed to "android", and the badge is
     * always sent as the string "0".
     */
    public static void setInstallation(@NonNull Context context, @NonNull String appName, @NonNull String appVersion, @NonNull String appIdentifier, @NonNull String deviceToken, boolean incrementAppOpens, RequestListener listener)
    {
        RequestBuilder.getInstance(context).enqueuePostRequest().setAuthorizationHeader()
                .put(PARAM_TIMEZONE, TimeZone.getDefault().getID())
                .put(PARAM_INSTALLATION_ID, DaltalioApi.getDeviceId(context))
                .put(PARAM_APP_NAME, appName)
                .put(PARAM_DEVICE_TYPE, "android")
                .put(PARAM_APP_VERSION, appVersion)
                .put(PARAM_APP_IDENTIFIER, appIdentifier)
                .put(PARAM_LOCALE_IDENTIFIER, Locale.getDefault().toString())
                .put(PARAM_BADGE, "0")
                .put(PARAM_DEVICE_TOKEN, deviceToken)
                .put(PARAM_INCREMENT_APP_OPENS, incrementAppOpens)
                .requestTo(API.getApiUrl() + ROUTE_SET_INSTALLATION).sendRequest(listener);
    }

    public static void getConfig(@NonNull Context context, RequestListener listener)
    {
        // This is the only call here made without setAuthorizationHeader; it calls noRefresh
        // instead.
        RequestBuilder.getInstance(context).enqueueGetRequest().noRefresh()
                .requestTo(API.getApiUrl() + ROUTE_GET_CONFIG).sendRequest(listener);
    }

    public static void getConversations(@NonNull Context context, RequestListener listener)
    {
        // Ends with sendArrayRequest, where the other calls in this class use sendRequest.
        RequestBuilder.getInstance(context).enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_CONVERSATIONS).sendArrayRequest(listener);
    }

    public static void checkPromoCode(@NonNull Context context, @NonNull String promoCode, RequestListener listener)
    {
        // The code is inserted as given with String.replace, so "SPRING" gives
        // "/promocodes/SPRING/check".
        RequestBuilder.getInstance(context).enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_CHECK_PROMO_CODES.replace(PLACEHOLDER_PROMO_CODE, promoCode)).sendRequest(listener);
    }
}
