package com.daltalio.manestreemapi.api.calls;

import android.content.Context;
import android.support.annotation.NonNull;

import com.daltalio.manestreemapi.API;
import com.daltalio.manestreemapi.api.RequestBuilder;
import com.daltalio.manestreemapi.api.RequestListener;

/**
 * Static wrappers around the provider routes. A provider is read by id; the "me" routes and the
 * login belong to the provider mode, where the session token is a provider's.
 */
public class ProvidersAPI {

    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PASSWORD = "password";

    public static final String ROUTE_LOGIN_PROVIDER = "/providers/login"; // POST
    public static final String ROUTE_GET_PROVIDER_ME = "/providers/me"; // GET
    public static final String ROUTE_OPENED_ORDER = "/providers/me/orders/open"; // GET
    public static final String ROUTE_GET_PROVIDER = "/providers/[providerId]"; // GET
    public static final String ROUTE_GET_PROVIDER_GALLERY_IMAGES = "/providers/[providerId]/gallery"; // GET

    public static final String PLACEHOLDER_PROVIDER_ID = "[providerId]";


    public static void getProvider(@NonNull Context context, @NonNull String providerId, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_PROVIDER
                        .replace(PLACEHOLDER_PROVIDER_ID, providerId))
                .sendRequest(listener);
    }


    /**
     * The gallery is an array of objects, each holding one picture URL under "image".
     */
    public static void getProviderGalleryImages(@NonNull Context context, @NonNull String providerId, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_PROVIDER_GALLERY_IMAGES
                        .replace(PLACEHOLDER_PROVIDER_ID, providerId))
                .sendArrayRequest(listener);
    }


    public static void getProviderMe(@NonNull Context context, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_PROVIDER_ME)
                .sendRequest(listener);
    }


    /**
     * Sent without an auth header. The caller stores the session token of the answer.
     */
    public static void loginProvider(@NonNull Context context, @NonNull String email, @NonNull String password, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePostRequest().noRefresh()
                .put(PARAM_EMAIL, email.toLowerCase().trim())
                .put(PARAM_PASSWORD, password.trim())
                .requestTo(API.getApiUrl() + ROUTE_LOGIN_PROVIDER)
                .sendRequest(listener);
    }


    /**
     * Unlike the user's open order, the provider's comes as one object; an empty object means
     * none.
     */
    public static void getOpenedOrder(@NonNull Context context, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_OPENED_ORDER)
                .sendRequest(listener);
    }
}
