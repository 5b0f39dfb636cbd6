/*
 * Static helpers that build and send the app's user-side REST calls: sign-up and login, profile
 * and payment updates, provider search, appointments and orders, chat, favourites and reviews.
 * Nearly every method fills a route template by plain string replacement, appends it to
 * API.getApiUrl(), adds fields to a RequestBuilder chain and hands a RequestListener to
 * sendRequest or sendArrayRequest. The five methods that receive a session token wrap the caller's
 * listener so the token is stored in SessionCache before the caller hears of success. Later
 * authorized calls take their header from that cache, so a login or registration must succeed
 * first. The profile image upload and the review post bypass RequestBuilder, build their own
 * OkHttp multipart requests and post network results back to the main looper.
 */
package com.daltalio.manestreemapi.api.calls;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.daltalio.manestreemapi.AESDecrypt;
import com.daltalio.manestreemapi.API;
import com.daltalio.manestreemapi.DaltalioApi;
import com.daltalio.manestreemapi.api.ApiConstants;
import com.daltalio.manestreemapi.api.RequestBuilder;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.SessionCache;
import com.daltalio.manestreemapi.json.EasyJSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members and every method returns void; each request is asynchronous and its
 * outcome arrives only through the RequestListener passed in.
 */
public class UsersAPI {

    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PHONE = "phone_number";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_USER_NAME = "username";
    public static final String PARAM_FIRST_NAME = "first_name";
    public static final String PARAM_LAST_NAME = "last_name";
    public static final String PARAM_GENDER = "gender";
    public static final String PARAM_FACEBOOK_ID = "facebook_id";

    /**
     * Card keys sent together by addStripeCustomer; the three values are forwarded exactly as the
     * caller passes them.
     */
    public static final String PARAM_STRIPE_TOKEN_ID = "stripe_token_id";
    public static final String PARAM_LAST_DIGITS = "last_digits";
    public static final String PARAM_ZIP = "zip";

    /**
     * Keys for getNearbyProviders; the radius here is an int in kilometres, unlike the double mile
     * radius that getFilteredProviders sends.
     */
    public static final String PARAM_LATITUDE = "latitude";
    public static final String PARAM_LONGITUDE = "longitude";
    public static final String PARAM_KILOMETERS = "kilometers";

    /**
     * Snake-case date keys: appointment_date is used by getProviderOpenTimeslots, start_date and
     * end_date by requestProviderAppointment.
     */
    public static final String PARAM_APPOINTMENT_DATE = "appointment_date";
    public static final String PARAM_START_DATE = "start_date";
    public static final String PARAM_END_DATE = "end_date";

    /**
     * Camel-case keys for getFilteredProvidersForAppointment only; that route takes the date as
     * appointmentDate, so this constant and PARAM_APPOINTMENT_DATE are not interchangeable.
     */
    public static final String PARAM_APPOINTMENT_DATE2 = "appointmentDate";
    public static final String PARAM_DURATION = "duration";
    public static final String PARAM_IS_SPECIFIC_DATE_TIME = "isSpecificDateTime";
    public static final String PARAM_PROVIDER_IDS = "providerIds";

    /**
     * Filter keys sent by getFilteredProviders, whose three booleans go out under these names.
     */
    public static final String PARAM_AVAILABLE_NOW_ONLY = "availableNowOnly";
    public static final String PARAM_VERIFIED_ONLY = "verifiedOnly";
    public static final String PARAM_MILE_RADIUS = "mileRadius";
    public static final String PARAM_SALONS_ONLY = "salonsOnly";
    public static final String PARAM_LOCATION= "location";
    /**
     * The bracketed keys send latitude and longitude as nested location fields; the plain
     * PARAM_LOCATION key is used instead for the JSON location string posted with appointments and
     * orders.
     */
    public static final String PARAM_LOCATION_LAT= "location[latitude]";
    public static final String PARAM_LOCATION_LONG = "location[longitude]";
    public static final String PARAM_SERVICE_TYPE_ID = "serviceTypeId";
    /**
     * $or carries the JSON array text built in getFilteredProvidersByName; limit and skip page
     * that result, and skip is always 0 there.
     */
    public static final String PARAM_$OR = "$or";
    public static final String PARAM_LIMIT = "limit";
    public static final String PARAM_SKIP = "skip";

    /**
     * Body keys for requestProviderAppointment and providerPlaceNewOrder; providerId is also the
     * body field that enableProviderAvailableNotification posts.
     */
    public static final String PARAM_SERVICES = "services";
    public static final String PARAM_PROVIDER_ID = "providerId";
    public static final String PARAM_PROMO_CODE_ID = "promoCodeId";

    public static final String PARAM_TEXT = "text";

    /**
     * Gender strings a caller can pass; the methods below forward whatever gender string they
     * receive without checking it against these.
     */
    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";

    /**
     * Routes are relative paths appended to API.getApiUrl(); where a trailing comment names the
     * HTTP verb, it matches the enqueue method chosen by the code that uses the route.
     */
    public static final String ROUTE_REGISTER_NEW_USER = "/users"; // POST
    public static final String ROUTE_LOGIN_USER = "/users/login"; // POST
    public static final String ROUTE_LOGIN_USER_FACEBOOK = "/users/facebook/login"; // POST

    public static final String ROUTE_SET_USER_PROFILE_IMAGE = "/users/me/profileimage"; // POST

    public static final String ROUTE_USER_ME_LOGOUT = "/users/me/logout"; // POST
    /**
     * Placeholders are literal bracketed tokens swapped in by String.replace, which replaces every
     * occurrence and inserts the value as given, with no URL encoding.
     */
    public static final String PLACEHOLDER_USER_ID = "[userId]";
    public static final String PLACEHOLDER_INVITE_CODE = "[inviteCode]";
    public static final String PLACEHOLDER_PROMOCODE = "[promocode]";
    public static final String PLACEHOLDER_EMAIL = "[email]";

    /**
     * The email fills the path, so resetPassword and getFirstName need no session and can run
     * before login.
     */
    public static final String ROUTE_FORGOT_PASSWORD = "/users/[email]/resetpassword"; // POST
    public static final String ROUTE_IS_USER_INVITED = "/users/invited/[inviteCode]"; // POST

    public static final String ROUTE_GET_FIRST_NAME = "/users/[email]/first_name"; // GET
    public static final String ROUTE_GET_USER_ME = "/users/me"; // GET
    public static final String ROUTE_UPDATE_USER_ME = "/users/me"; // PUT
    public static final String ROUTE_GET_PAYMENT_INFO_ME = "/users/me/usercardinfo"; // GET
    public static final String ROUTE_ADD_STRIPE_CUSTOMER = "/users/me/stripecustomer"; // PUT
    public static final String ROUTE_GET_USER = "/users/[userId]"; // GET
    public static final String ROUTE_GET_USER_RATING = "/users/[userId]/rating"; // GET
    public static final String ROUTE_OPENED_ORDER = "/users/me/orders/open"; // GET
    public static final String ROUTE_CHECK_PROMOCODE = "/promocodes/[promocode]/check"; // GET
    /**
     * Uses the [orderId] token defined as PLACEHOLDER_ORDER_ID further down; the spelling must
     * match exactly or replace leaves the token in the URL.
     */
    public static final String ROUTE_CANCEL_ORDER = "/orders/[orderId]/cancel"; // PUT


    public static final String ROUTE_GET_NEARBY_PROVIDERS = "/providers/nearby"; // GET
    public static final String ROUTE_GET_PROVIDER_OPEN_TIMESLOTS = "/providers/[providerId]/openTimeSlots"; // GET
    public static final String ROUTE_GET_FILTERED_PROVIDERS = "/filterProviders"; // GET
    public static final String ROUTE_GET_FILTERED_PROVIDERS_FOR_APPOINTMENT = "/providersFilteredByTime"; // GET
    public static final String ROUTE_GET_PROVIDER_SERVICES = "/providers/[providerId]/services"; // GET
    /**
     * The [typeId] token is filled through PLACEHOLDER_TYPE_ID, declared at the end of the
     * constants.
     */
    public static final String ROUTE_GET_PROVIDER_SERVICE_TYPE_OPTIONS = "/providerservicetypes/[typeId]/providerserviceoptions"; // GET
    public static final String ROUTE_GET_PROVIDER_SERVICE_TYPES = "/providerservicetypes"; // GET
    /**
     * getFilteredProvidersByName narrows this provider list with the $or, limit and skip keys.
     */
    public static final String ROUTE_GET_FILTERED_PROVIDERS_BY_NAME = "/providers"; // GET

    public static final String ROUTE_REQUEST_PROVIDER_APPOINTMENT = "/providers/[providerId]/appointments"; // POST
    public static final String ROUTE_PROVIDER_PLACE_NEW_ORDER = "/providers/[providerId]/orders"; // POST

    public static final String ROUTE_GET_PENDING_APPOINTMENTS = "/users/me/appointments/pending"; // GET
    public static final String ROUTE_GET_UPCOMING_APPOINTMENTS = "/users/me/appointments/upcoming"; // GET
    public static final String ROUTE_GET_PAST_APPOINTMENTS = "/users/me/appointments/past"; // GET


    public static final String ROUTE_ACCEPT_ADDITIONAL_ORDER = "/additionalorders/[orderId]/accept"; // PUT
    public static final String ROUTE_DECLINE_ADDITIONAL_ORDER = "/additionalorders/[orderId]/decline"; // PUT

    /**
     * Shared by the cancel, accept, decline and review routes, all of which spell the token as
     * [orderId].
     */
    public static final String PLACEHOLDER_ORDER_ID = "[orderId]";

    /**
     * Reading and sending chat messages use the same path; only the verb differs, GET here and
     * POST for ROUTE_SEND_CHAT_MESSAGE.
     */
    public static final String ROUTE_GET_CHAT_MESSAGES = "/chatmessages/[providerId]"; // GET
    public static final String PLACEHOLDER_PROVIDER_ID = "[providerId]";
    public static final String ROUTE_SEND_CHAT_MESSAGE = "/chatmessages/[providerId]"; // POST

    public static final String ROUTE_PROVIDER_AVAILABLE_NOTIFICATION_ADD_ME_TO_QUEUE = "/provideravailablenotificationqueues"; // POST
    /**
     * Removal names the provider in the path, while joining the queue sends providerId in the POST
     * body instead.
     */
    public static final String ROUTE_PROVIDER_AVAILABLE_NOTIFICATION_DELETE_ME_FROM_QUEUE = "/provideravailablenotificationqueues/provider/[providerId]"; // DELETE


    /**** FAVORITES ****/
    public static final String ROUTE_ADD_FAVORITE = "/providers/[providerId]/addFavorite"; // PUT
    public static final String ROUTE_REMOVE_FAVORITE = "/providers/[providerId]/removeFavorite"; // PUT


    /**** REVIEW ****/
    public static final String ROUTE_SEND_PROVIDER_REVIEW = "/orders/[orderId]/providerReview";
    /**
     * Reviews are read per provider, whereas sendProviderReview posts to the order-based route
     * above with a multipart body.
     */
    public static final String ROUTE_GET_PROVIDER_REVIEWS = "/providers/[providerId]/reviews";
    public static final String PLACEHOLDER_TYPE_ID = "[typeId]";


    /**
     * Unauthenticated POST marked noRefresh with no body fields; the email only fills the path,
     * and the caller's listener gets the outcome unchanged.
     */
    public static void resetPassword(@NonNull Context context, @NonNull String email, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePostRequest().noRefresh()
                .requestTo(API.getApiUrl() + ROUTE_FORGOT_PASSWORD.replace(PLACEHOLDER_EMAIL, email))
                .sendRequest(listener);
    }


    /**
     * Unauthenticated GET whose reply carries first_name in encrypted form; a wrapping listener
     * decrypts it before the caller sees it.
     */
    public static void getFirstName(@NonNull Context context, @NonNull String email, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().noRefresh()
                .requestTo(API.getApiUrl() + ROUTE_GET_FIRST_NAME.replace(PLACEHOLDER_EMAIL, email))
                .sendRequest(new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject responseObject) {
                        // The caller receives this new object holding only first_name in plain
                        // text, so any other field in the server reply is dropped.
                        JSONObject decryptedObject = new JSONObject();
                        try {
                            String first_name = responseObject.getString("first_name");
                            // AESDecrypt.decrypt turns the stored text back into the plain name;
                            // the key string passed here must match the one used to encrypt it.
                            first_name = AESDecrypt.decrypt("YOUR_AES_KEY", first_name);
                            decryptedObject.put("first_name", first_name);

                            listener.onSuccess(decryptedObject);
                        } catch (Exception e) {
                            // A missing first_name or a failed decryption lands here and is
                            // reported as status -1 with the exception message.
                            listener.onFailure(-1, e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(JSONArray responseArray) {

                    }

                    @Override
                    public void onFailure(int statusCode, String responseError) {
                        // Server failures pass through with their original status code and error
                        // text.
                        listener.onFailure(statusCode, responseError);
                    }
                });
    }


    /**
     * Unauthenticated POST that creates the account; email is lowercased and trimmed, phone and
     * password trimmed, names and gender sent untouched.
     */
    public static void registerUser(@NonNull final Context context, @NonNull String email, @NonNull String phone, @NonNull String password, @NonNull String firstname, @NonNull String lastname, @NonNull String username, @NonNull String gender, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePostRequest().noRefresh()
                .put(PARAM_EMAIL, email.toLowerCase().trim())
                .put(PARAM_PHONE, phone.trim())
                .put(PARAM_PASSWORD, password.trim())
                .put(PARAM_FIRST_NAME, firstname)
                .put(PARAM_LAST_NAME, lastname)
                .put(PARAM_USER_NAME, username)
                .put(PARAM_GENDER, gender)
                .requestTo(API.getApiUrl() + ROUTE_REGISTER_NEW_USER)
                .sendRequest(new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject responseObject) {
                        // The session token is read and cached before the caller's onSuccess runs,
                        // so code in that callback can already make authorized calls.
                        String authToken = EasyJSONObject.createObject(responseObject).getString(ApiConstants.KEY_SESSION_TOKEN);
                        SessionCache.setAuthToken(context, authToken);

                        listener.onSuccess(responseObject);
                    }

                    @Override
                    public void onSuccess(JSONArray responseArray) {
                        // Array replies carry no token, so they are forwarded without touching
                        // SessionCache.
                        listener.onSuccess(responseArray);
                    }

                    @Override
                    public void onFailure(int statusCode, String responseError) {
                        listener.onFailure(statusCode, responseError);
                    }
                });
    }


    /**
     * Unauthenticated POST of email and password, both trimmed, with the email lowercased; a
     * success stores the returned session token exactly as registerUser does.
     */
    public static void loginUser(@NonNull final Context context, @NonNull String email, @NonNull String password, @NonNull final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePostRequest().noRefresh()
                .put(PARAM_EMAIL, email.toLowerCase().trim())
                .put(PARAM_PASSWORD, password.trim())
                .requestTo(API.getApiUrl() + ROUTE_LOGIN_USER)
                .sendRequest(new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject responseObject) {
                        // Caching happens first, so the caller's onSuccess already runs against a
                        // signed-in SessionCache.
                        String authToken = EasyJSONObject.createObject(responseObject).getString(ApiConstants.KEY_SESSION_TOKEN);
                        SessionCache.setAuthToken(context, authToken);

                        listener.onSuccess(responseObject);
                    }

                    @Override
                    public void onSuccess(JSONArray responseArray) {
                        listener.onSuccess(responseArray);
                    }

                    @Override
                    public void onFailure(int statusCode, String responseError) {
                        // A failed login leaves SessionCache as it was; any previously cached
                        // token is not cleared here.
                        listener.onFailure(statusCode, responseError);
                    }
                });
    }


    /**
     * Sends the second string argument under facebook_id along with email and profile fields, then
     * caches the returned session token like loginUser.
     */
    public static void loginUserFacebook(@NonNull final Context context, @NonNull String email, @NonNull String facebookAccessToken, @NonNull String firstname, @NonNull String lastname, @NonNull String username, @NonNull String gender, @NonNull final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePostRequest().noRefresh()
                .put(PARAM_EMAIL, email.toLowerCase().trim())
                .put(PARAM_FACEBOOK_ID, facebookAccessToken)
                .put(PARAM_FIRST_NAME, firstname)
                .put(PARAM_LAST_NAME, lastname)
                .put(PARAM_USER_NAME, username)
                .put(PARAM_GENDER, gender)
                .requestTo(API.getApiUrl() + ROUTE_LOGIN_USER_FACEBOOK)
                .sendRequest(new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject responseObject) {
                        // Same ordering as the other logins: token stored in SessionCache, then
                        // the caller notified.
                        String authToken = EasyJSONObject.createObject(responseObject).getString(ApiConstants.KEY_SESSION_TOKEN);
                        SessionCache.setAuthToken(context, authToken);

                        listener.onSuccess(responseObject);
                    }

                    @Override
                    public void onSuccess(JSONArray responseArray) {
                        listener.onSuccess(responseArray);
                    }

                    @Override
                    public void onFailure(int statusCode, String responseError) {
                        listener.onFailure(statusCode, responseError);
                    }
                });
    }


    /**
     * Authorized POST; the invite code is trimmed before replacing [inviteCode], so " AB12 "
     * becomes "AB12" in the path. It relies on a token already cached by a login or registration.
     */
    public static void setUserInvitedBy(@NonNull Context context, @NonNull String inviteCode, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePostRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_IS_USER_INVITED
                        .replace(PLACEHOLDER_INVITE_CODE, inviteCode.trim()))
                .sendRequest(listener);
    }


    /**
     * Authorized GET of the signed-in user, using the token held in SessionCache.
     */
    public static void getUserMe(@NonNull Context context, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_USER_ME)
                .sendRequest(listener);
    }


    /**
     * Authorized GET of the signed-in user's stored card details.
     */
    public static void getUserMePaymentInfo(@NonNull Context context, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_PAYMENT_INFO_ME)
                .sendRequest(listener);
    }


    /**
     * Authorized POST; the wrapper clears the cached token in all three callbacks, so the local
     * session ends even when the server call fails.
     */
    public static void logoutUserMe(@NonNull final Context context, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePostRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_USER_ME_LOGOUT)
                .sendRequest(new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject responseObject) {
                        // Cleared before the caller is notified, so its callback already sees the
                        // signed-out state.
                        SessionCache.setAuthToken(context, null);
                        listener.onSuccess(responseObject);
                    }

                    @Override
                    public void onSuccess(JSONArray responseArray) {
                        SessionCache.setAuthToken(context, null);
                        listener.onSuccess(responseArray);
                    }

                    @Override
                    public void onFailure(int statusCode, String responseError) {
                        // A network or server error still ends the local session, and the error is
                        // passed on unchanged.
                        SessionCache.setAuthToken(context, null);
                        listener.onFailure(statusCode, responseError);
                    }
                });
    }


    /**
     * Scales the bitmap, encodes it as PNG and posts it as a multipart form with its own OkHttp
     * client; results come back on the main thread with negative status codes marking local
     * errors.
     */
    public static void setUserProfileImage(@NonNull final Context context, @NonNull Bitmap bitmap, final RequestListener listener) {

        try {
            // Restricts connections to TLS 1.2 and three AES-128-GCM cipher suites; if the server
            // offers none of them the handshake fails and the error reaches onFailure with status
            // -2.
            ConnectionSpec spec = new ConnectionSpec
                    .Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();

            // A fresh client is built for each upload, with 30-second read and write timeouts,
            // twice the 15 seconds the review upload allows.
            OkHttpClient client = new OkHttpClient
                    .Builder()
                    .connectionSpecs(Collections.singletonList(spec))
                    .readTimeout(30000, TimeUnit.MILLISECONDS) // 30s
                    .writeTimeout(30000, TimeUnit.MILLISECONDS) // 30s
                    .build();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // scale image so its longer side is 1000 px
            int originalImageWidth = bitmap.getWidth();
            int originalImageHeight = bitmap.getHeight();
            // Width over height as a float; a 4000x3000 photo gives 1.333.
            float ratio = (float) originalImageWidth / (float) originalImageHeight;

            int rescaleX = 1000;
            int rescaleY = 1000;
            // Landscape case: 4000x3000 becomes 1000 by round(1000 / 1.333) = 750. Portrait and
            // square images take the else branch: 3000x4000 (ratio 0.75) becomes 750x1000, and a
            // 500x500 image is enlarged to 1000x1000.
            if (originalImageWidth > originalImageHeight) {
                rescaleY = Math.round((float) rescaleX / ratio);
                bitmap = Bitmap.createScaledBitmap(bitmap, rescaleX, rescaleY, true); // x:1000
            } else {
                rescaleX = Math.round((float) rescaleY * ratio);
                bitmap = Bitmap.createScaledBitmap(bitmap, rescaleX, rescaleY, true); // y:1000
            }

            // PNG is lossless, so Android ignores the quality value of 85 and the bytes depend
            // only on the scaled pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, bos);

            // One form part named image with file name image.png; the boundary given to the
            // builder must stay identical to the one written into the Content-Type header below.
            RequestBody body = new MultipartBody
                    .Builder("__X_DALTALIO_BOUNDARY__")
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("image", "image.png", RequestBody.create(MediaType.parse("image/png"), bos.toByteArray()))
                    .build();

            // The auth header is AUTH_HEADER_VAL with its token placeholder replaced by the cached
            // token, plus a device id header; both need SessionCache and the device id to be
            // available.
            Request request = new Request.Builder()
                    .addHeader(ApiConstants.getAuthHeaderKey(context), ApiConstants.AUTH_HEADER_VAL.replace(ApiConstants.AUTH_HEADER_PLACEHOLDER_TOKEN, SessionCache.getAuthToken(context)))
                    .addHeader(ApiConstants.INSTALLATION_HEADER_KEY, DaltalioApi.getDeviceId(context))
                    .addHeader("Content-Type", "multipart/form-data; charset=utf-8; boundary=__X_DALTALIO_BOUNDARY__")
                    .url(API.getApiUrl() + ROUTE_SET_USER_PROFILE_IMAGE)
                    .post(body)
                    .build();

            // enqueue runs the call on OkHttp's own thread; every callback posts to the main
            // looper so the listener runs on the UI thread.
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, final IOException ex) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Transport failures, including timeouts and failed TLS handshakes,
                            // are reported as status -2.
                            listener.onFailure(-2, ex.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body can only be consumed once, and Android allows no network reads on
                    // the main thread. It is read here, on OkHttp's thread, into responseString so
                    // both the success and the error branch use the same text.
                    String body = "";
                    Exception readError = null;
                    try {
                        // A read failure is kept in readError instead of being thrown, so it can
                        // be reported from the main thread like every other outcome.
                        if (response != null && response.body() != null) {
                            body = response.body().string();
                        }
                    } catch (Exception e) {
                        readError = e;
                    }
                    // Copied into final locals because the anonymous Runnable can only capture
                    // effectively final values.
                    final String responseString = body;
                    final Exception bodyError = readError;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (bodyError != null) {
                                    // Rethrown here so a failed body read surfaces through the
                                    // catch below as status -3.
                                    throw bodyError;
                                }

                                // A 2xx reply is parsed through EasyJSONObject; any other status
                                // hands the caller the HTTP code and the raw body text, and a null
                                // response gives -4.
                                if (response != null && response.isSuccessful()) {
                                    listener.onSuccess(EasyJSONObject.createObject(responseString).toJSONObject());
                                } else {
                                    listener.onFailure((response != null) ? response.code() : -4, (response != null) ? responseString : "response is null.");
                                }
                            } catch (Exception e) {
                                // Status -3 covers body-read failures, parse errors and exceptions
                                // thrown by the listener's own callbacks.
                                listener.onFailure(-3, e.getMessage());
                            }
                        }
                    });
                }
            });
        } catch (Exception ex) {
            // Status -1 covers errors while scaling, compressing or building the request before
            // anything is queued; this call runs directly on the caller's thread, not on the main
            // looper.
            listener.onFailure(-1, ex.getMessage());
        }
    }


    /**
     * Authorized PUT of every profile field; the session token in the reply replaces the cached
     * one so later calls stay signed in. Unlike most methods here, a null listener is tolerated.
     */
    public static void updateUserMe(@NonNull final Context context, @NonNull String email, @NonNull String password, @NonNull String firstname, @NonNull String lastname, @NonNull String username, @NonNull String gender, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePutRequest().setAuthorizationHeader()
                .put(PARAM_EMAIL, email.toLowerCase().trim())
                .put(PARAM_PASSWORD, password.trim())
                .put(PARAM_FIRST_NAME, firstname)
                .put(PARAM_LAST_NAME, lastname)
                .put(PARAM_USER_NAME, username)
                .put(PARAM_GENDER, gender)
                .requestTo(API.getApiUrl() + ROUTE_UPDATE_USER_ME)
                .sendRequest(new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject responseObject) {
                        // The token is stored even when listener is null, so a caller may fire
                        // this update without waiting for the result.
                        String authToken = EasyJSONObject.createObject(responseObject).getString(ApiConstants.KEY_SESSION_TOKEN);
                        SessionCache.setAuthToken(context, authToken);

                        if (listener != null) {
                            listener.onSuccess(responseObject);
                        }
                    }

                    @Override
                    public void onSuccess(JSONArray responseArray) {
                        if (listener != null) {
                            listener.onSuccess(responseArray);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseError) {
                        if (listener != null) {
                            listener.onFailure(statusCode, responseError);
                        }
                    }
                });
    }


    /**
     * Authorized PUT of the email alone, lowercased and trimmed; the reply goes straight to the
     * caller and no token is read from it.
     */
    public static void updateUserMeEmail(@NonNull final Context context, @NonNull String email, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePutRequest().setAuthorizationHeader()
                .put(PARAM_EMAIL, email.toLowerCase().trim())
                .requestTo(API.getApiUrl() + ROUTE_UPDATE_USER_ME)
                .sendRequest(listener);
    }


    /**
     * Authorized PUT of the trimmed password; like the full update it caches the token returned in
     * the reply, and a null listener is tolerated.
     */
    public static void updateUserMePassword(@NonNull final Context context, @NonNull String password, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePutRequest().setAuthorizationHeader()
                .put(PARAM_PASSWORD, password.trim())
                .requestTo(API.getApiUrl() + ROUTE_UPDATE_USER_ME)
                .sendRequest(new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject responseObject) {
                        // Stored before the caller is notified, so follow-up calls made from its
                        // callback use the new token.
                        String authToken = EasyJSONObject.createObject(responseObject).getString(ApiConstants.KEY_SESSION_TOKEN);
                        SessionCache.setAuthToken(context, authToken);

                        if (listener != null) {
                            listener.onSuccess(responseObject);
                        }
                    }

                    @Override
                    public void onSuccess(JSONArray responseArray) {
                        if (listener != null) {
                            listener.onSuccess(responseArray);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseError) {
                        if (listener != null) {
                            listener.onFailure(statusCode, responseError);
                        }
                    }
                });
    }


    /**
     * Overloads of updateUserMe differ only in how many strings they take, so argument order alone
     * decides which field each string fills; this one-string form sets the username.
     */
    public static void updateUserMe(@NonNull Context context, @NonNull String username, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePutRequest().setAuthorizationHeader()
                .put(PARAM_USER_NAME, username)
                .requestTo(API.getApiUrl() + ROUTE_UPDATE_USER_ME)
                .sendRequest(listener);
    }


    /**
     * Two strings set first and last name; the reply goes straight to the caller, and any token in
     * it is not cached.
     */
    public static void updateUserMe(@NonNull Context context, @NonNull String firstname, @NonNull String lastname, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePutRequest().setAuthorizationHeader()
                .put(PARAM_FIRST_NAME, firstname)
                .put(PARAM_LAST_NAME, lastname)
                .requestTo(API.getApiUrl() + ROUTE_UPDATE_USER_ME)
                .sendRequest(listener);
    }


    /**
     * Three strings are read as username, first name, last name, in that order.
     */
    public static void updateUserMe(@NonNull Context context, @NonNull String username, @NonNull String firstname, @NonNull String lastname, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePutRequest().setAuthorizationHeader()
                .put(PARAM_FIRST_NAME, firstname)
                .put(PARAM_LAST_NAME, lastname)
                .put(PARAM_USER_NAME, username)
                .requestTo(API.getApiUrl() + ROUTE_UPDATE_USER_ME)
                .sendRequest(listener);
    }

    /**
     * Four strings are read as email, first name, last name, gender; this form sends the email
     * exactly as passed, without lowercasing or trimming.
     */
    public static void updateUserMe(@NonNull Context context, @NonNull String email, @NonNull String firstname, @NonNull String lastname, @NonNull String gender, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePutRequest().setAuthorizationHeader()
                .put(PARAM_FIRST_NAME, firstname)
                .put(PARAM_LAST_NAME, lastname)
                .put(PARAM_EMAIL, email)
                .put(PARAM_GENDER, gender)
                .requestTo(API.getApiUrl() + ROUTE_UPDATE_USER_ME)
                .sendRequest(listener);
    }


    /**
     * Authorized PUT of the card token, last digits and zip, each forwarded unchanged.
     */
    public static void addStripeCustomer(@NonNull Context context, @NonNull String stripeTokenId, @NonNull String lastDigits, @NonNull String zip, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePutRequest().setAuthorizationHeader()
                .put(PARAM_STRIPE_TOKEN_ID, stripeTokenId)
                .put(PARAM_LAST_DIGITS, lastDigits)
                .put(PARAM_ZIP, zip)
                .requestTo(API.getApiUrl() + ROUTE_ADD_STRIPE_CUSTOMER)
                .sendRequest(listener);
    }


    /**
     * Authorized GET of another user; the id replaces [userId] as given.
     */
    public static void getUser(@NonNull Context context, @NonNull String userID, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_USER
                        .replace(PLACEHOLDER_USER_ID, userID))
                .sendRequest(listener);
    }


    /**
     * Same path pattern as getUser with a /rating suffix.
     */
    public static void getUserRating(@NonNull Context context, @NonNull String userID, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_USER_RATING
                        .replace(PLACEHOLDER_USER_ID, userID))
                .sendRequest(listener);
    }

    /**
     * The open-orders reply is requested through sendArrayRequest, so the caller should expect it
     * as a JSON array.
     */
    public static void getOpenedOrder(@NonNull Context context, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_OPENED_ORDER)
                .sendArrayRequest(listener);
    }

    /**
     * The promo code fills the path as given, with no trimming or case change.
     */
    public static void checkPromocode(@NonNull Context context, @NonNull String promocode, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_CHECK_PROMOCODE
                        .replace(PLACEHOLDER_PROMOCODE, promocode))
                .sendRequest(listener);
    }


        /**** PROVIDERS ****/

    public static void getNearbyProviders(@NonNull Context context, double latitude, double longitude, int kilometers, final RequestListener listener) {

        // Coordinates and the kilometre radius are attached as parameters of the GET; the reply is
        // expected as an array.
        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .put(PARAM_LATITUDE, latitude)
                .put(PARAM_LONGITUDE, longitude)
                .put(PARAM_KILOMETERS, kilometers)
                .requestTo(API.getApiUrl() + ROUTE_GET_NEARBY_PROVIDERS)
                .sendArrayRequest(listener);
    }


    /**
     * The date string goes out under appointment_date in whatever format the caller supplies; the
     * provider id fills the path.
     */
    public static void getProviderOpenTimeslots(@NonNull Context context, @NonNull String providerId, @NonNull String appointmentDate, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .put(PARAM_APPOINTMENT_DATE, appointmentDate)
                .requestTo(API.getApiUrl() + ROUTE_GET_PROVIDER_OPEN_TIMESLOTS
                        .replace(PLACEHOLDER_PROVIDER_ID, providerId))
                .sendArrayRequest(listener);
    }


    /**
     * Sends three boolean flags, a location split into the bracketed latitude and longitude keys,
     * a service type and a radius in miles; all values are forwarded as given.
     */
    public static void getFilteredProviders(@NonNull Context context, boolean availableNowOnly, boolean verifiedOnly, double lat, double lng, @NonNull String serviceTypeId, double mileRadius, boolean salonsOnly, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .put(PARAM_AVAILABLE_NOW_ONLY, availableNowOnly)
                .put(PARAM_VERIFIED_ONLY, verifiedOnly)
                .put(PARAM_LOCATION_LAT, lat)
                .put(PARAM_LOCATION_LONG, lng)
                .put(PARAM_SERVICE_TYPE_ID, serviceTypeId)
                .put(PARAM_MILE_RADIUS, mileRadius)
                .put(PARAM_SALONS_ONLY, salonsOnly)
                .requestTo(API.getApiUrl() + ROUTE_GET_FILTERED_PROVIDERS)
                .sendArrayRequest(listener);
    }


    /**
     * providerIds is attached as a JSONArray together with the camel-case date, the duration and
     * the specific-time flag.
     */
    public static void getFilteredProvidersForAppointment(@NonNull Context context, @NonNull String appointmentDate, double duration, boolean isSpecificDateTime, @NonNull JSONArray providerIds, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .put(PARAM_APPOINTMENT_DATE2, appointmentDate)
                .put(PARAM_DURATION, duration)
                .put(PARAM_IS_SPECIFIC_DATE_TIME, isSpecificDateTime)
                .put(PARAM_PROVIDER_IDS, providerIds)
                .requestTo(API.getApiUrl() + ROUTE_GET_FILTERED_PROVIDERS_FOR_APPOINTMENT)
                .sendArrayRequest(listener);
    }


    /**
     * Case-insensitive search of providers whose first or last name matches the trimmed name,
     * capped at limit results.
     */
    public static void getFilteredProvidersByName(@NonNull Context context, @NonNull String name, int limit, final RequestListener listener) {

        // Two alternative clauses, one per name field, each with $options "i" for case-insensitive
        // matching; the same escaped name fills both %s slots.
        String format = "[{\"firstName\": {\"$regex\":\"%s\",\"$options\": \"i\"}},{\"lastName\": {\"$regex\":\"%s\",\"$options\": \"i\"}}]";
        // escape the name so it stays inside the JSON string value
        String quotedName = JSONObject.quote(name.trim());
        // JSONObject.quote wraps the name in quotes and escapes it; cutting the first and last
        // character leaves the escaped body, so a"b becomes a\"b. Only JSON escaping is applied,
        // so characters such as . or * still reach $regex as pattern syntax.
        String escapedName = quotedName.substring(1, quotedName.length() - 1);
        // skip is fixed at 0, so only the first page of up to limit results is ever requested.
        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .put(PARAM_LIMIT, limit)
                .put(PARAM_SKIP, 0)
                .put(PARAM_$OR, String.format(format, escapedName, escapedName))
                .requestTo(API.getApiUrl() + ROUTE_GET_FILTERED_PROVIDERS_BY_NAME)
                .sendArrayRequest(listener);
    }


    /**
     * Authorized GET of one provider's services; the id fills [providerId].
     */
    public static void getProviderServices(@NonNull Context context, @NonNull String providerId, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_PROVIDER_SERVICES
                        .replace(PLACEHOLDER_PROVIDER_ID, providerId))
                .sendArrayRequest(listener);
    }


    /**
     * The type id replaces [typeId] and the options come back as an array.
     */
    public static void getProviderServiceTypeOptions(@NonNull Context context, @NonNull String typeId, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_PROVIDER_SERVICE_TYPE_OPTIONS
                        .replace(PLACEHOLDER_TYPE_ID, typeId))
                .sendArrayRequest(listener);
    }

    /**
     * Fetches the full list of service types with no parameters.
     */
    public static void getProviderServiceTypes(@NonNull Context context, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_PROVIDER_SERVICE_TYPES)
                .sendArrayRequest(listener);
    }


        /**** APPOINTMENTS & ORDERS ****/

    public static void requestProviderAppointment(@NonNull Context context, @NonNull String providerId, @NonNull String startDate, @NonNull String endDate, @NonNull String locationJson, @Nullable String promoCodeId, @NonNull JSONArray servicesJsonArray, final RequestListener listener) {

        // Authorized POST of dates, location JSON string, optional promo code (may be null) and
        // the services array; the provider id fills the path.
        RequestBuilder.getInstance(context)
                .enqueuePostRequest().setAuthorizationHeader()
                .put(PARAM_START_DATE, startDate)
                .put(PARAM_END_DATE, endDate)
                .put(PARAM_LOCATION, locationJson)
                .put(PARAM_PROMO_CODE_ID, promoCodeId)
                .put(PARAM_SERVICES, servicesJsonArray)
                .requestTo(API.getApiUrl() + ROUTE_REQUEST_PROVIDER_APPOINTMENT
                        .replace(PLACEHOLDER_PROVIDER_ID, providerId))
                .sendRequest(listener);
    }


    public static void providerPlaceNewOrder(@NonNull Context context, @NonNull String providerId, @NonNull String locationJson, @Nullable String promoCodeId, @NonNull JSONArray servicesJsonArray, final RequestListener listener) {

        // Same body as an appointment request but without start and end dates, posted to the
        // provider's orders route.
        RequestBuilder.getInstance(context)
                .enqueuePostRequest().setAuthorizationHeader()
                .put(PARAM_LOCATION, locationJson)
                .put(PARAM_PROMO_CODE_ID, promoCodeId)
                .put(PARAM_SERVICES, servicesJsonArray)
                .requestTo(API.getApiUrl() + ROUTE_PROVIDER_PLACE_NEW_ORDER
                        .replace(PLACEHOLDER_PROVIDER_ID, providerId))
                .sendRequest(listener);
    }


    public static void cancelOrder(@NonNull Context context, @NonNull String orderId, final RequestListener listener) {

        // Authorized PUT with no body; the order id fills [orderId].
        RequestBuilder.getInstance(context)
                .enqueuePutRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_CANCEL_ORDER
                        .replace(PLACEHOLDER_ORDER_ID, orderId))
                .sendRequest(listener);
    }


    public static void getPendingAppointments(@NonNull Context context, final RequestListener listener) {

        // The three appointment lists differ only in their last path segment and are all read as
        // arrays.
        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_PENDING_APPOINTMENTS)
                .sendArrayRequest(listener);
    }


    public static void getUpcomingAppointments(@NonNull Context context, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_UPCOMING_APPOINTMENTS)
                .sendArrayRequest(listener);
    }


    public static void getPastAppointments(@NonNull Context context, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_PAST_APPOINTMENTS)
                .sendArrayRequest(listener);
    }


    public static void acceptAdditionalOrder(@NonNull Context context, @NonNull String orderId, final RequestListener listener) {

        // Accepting and declining an additional order are bodiless PUTs to sibling routes keyed by
        // the same order id.
        RequestBuilder.getInstance(context)
                .enqueuePutRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_ACCEPT_ADDITIONAL_ORDER
                        .replace(PLACEHOLDER_ORDER_ID, orderId))
                .sendRequest(listener);
    }


    public static void declineAdditionalOrder(@NonNull Context context, @NonNull String orderId, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePutRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_DECLINE_ADDITIONAL_ORDER
                        .replace(PLACEHOLDER_ORDER_ID, orderId))
                .sendRequest(listener);
    }


        /**** PROVIDER CHAT ****/

    public static void getChatMessages(@NonNull Context context, @NonNull String providerId, final RequestListener listener) {

        // Messages with one provider are read as an array from the path keyed by that provider.
        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_CHAT_MESSAGES
                        .replace(PLACEHOLDER_PROVIDER_ID, providerId))
                .sendArrayRequest(listener);
    }


    public static void sendChatMessage(@NonNull Context context, @NonNull String providerId, @NonNull String text, final RequestListener listener) {

        // The text goes out under the text key exactly as given, including empty strings.
        RequestBuilder.getInstance(context)
                .enqueuePostRequest().setAuthorizationHeader()
                .put(PARAM_TEXT, text)
                .requestTo(API.getApiUrl() + ROUTE_SEND_CHAT_MESSAGE
                        .replace(PLACEHOLDER_PROVIDER_ID, providerId))
                .sendRequest(listener);
    }


        /**** PROVIDER AVAILABILITY QUEUE ****/

    public static void enableProviderAvailableNotification(@NonNull Context context, @NonNull String providerId, final RequestListener listener) {

        // Joins the availability queue by posting providerId in the body;
        // disableProviderAvailableNotification undoes it with a DELETE.
        RequestBuilder.getInstance(context)
                .enqueuePostRequest().setAuthorizationHeader()
                .put(PARAM_PROVIDER_ID, providerId)
                .requestTo(API.getApiUrl() + ROUTE_PROVIDER_AVAILABLE_NOTIFICATION_ADD_ME_TO_QUEUE)
                .sendRequest(listener);
    }


    public static void disableProviderAvailableNotification(@NonNull Context context, @NonNull String providerId, final RequestListener listener) {

        // The provider id sits in the path here, since a DELETE carries no body fields in this
        // call.
        RequestBuilder.getInstance(context)
                .enqueueDeleteRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() +
                        ROUTE_PROVIDER_AVAILABLE_NOTIFICATION_DELETE_ME_FROM_QUEUE
                                .replace(PLACEHOLDER_PROVIDER_ID, providerId))
                .sendRequest(listener);
    }


        /**** FAVORITES ****/

    public static void addFavorite(@NonNull Context context, @NonNull String providerId, final RequestListener listener) {

        // Bodiless PUT; addFavorite and removeFavorite differ only in the last path segment.
        RequestBuilder.getInstance(context)
                .enqueuePutRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_ADD_FAVORITE
                        .replace(PLACEHOLDER_PROVIDER_ID, providerId))
                .sendRequest(listener);
    }


    public static void removeFavorite(@NonNull Context context, @NonNull String providerId, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueuePutRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_REMOVE_FAVORITE
                        .replace(PLACEHOLDER_PROVIDER_ID, providerId))
                .sendRequest(listener);
    }


        /**** REVIEW ****/

    public static void sendProviderReview(@NonNull final Context context, @NonNull String orderId, int on_time_rating, int vibes_rating, int quality_rating, @Nullable String text, @Nullable Bitmap bitmap, final RequestListener listener) {

        // Posts ratings, optional text and an optional image as one multipart form to the order's
        // review route, reporting through the same status codes as the profile image upload.
        try {
            ConnectionSpec spec = new ConnectionSpec
                    .Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();

            // 15-second read and write timeouts, half those of the profile image upload.
            OkHttpClient client = new OkHttpClient
                    .Builder()
                    .connectionSpecs(Collections.singletonList(spec))
                    .readTimeout(15000, TimeUnit.MILLISECONDS) // 15s
                    .writeTimeout(15000, TimeUnit.MILLISECONDS) // 15s
                    .build();


            // bos stays null when there is no usable bitmap, and the image part is then left out
            // of the form.
            ByteArrayOutputStream bos = null;
            // A recycled bitmap has no pixels left to read, so it is skipped instead of being
            // scaled.
            if (bitmap != null && !bitmap.isRecycled()) {
                bos = new ByteArrayOutputStream();

                // scale image so its longer side is 1000 px
                int originalImageWidth = bitmap.getWidth();
                int originalImageHeight = bitmap.getHeight();
                float ratio = (float) originalImageWidth / (float) originalImageHeight;

                int rescaleX = 1000;
                int rescaleY = 1000;
                // Same scaling as the profile upload: 4000x3000 becomes 1000x750, 3000x4000
                // becomes 750x1000, and a 500x500 image is enlarged to 1000x1000.
                if (originalImageWidth > originalImageHeight) {
                    rescaleY = Math.round((float) rescaleX / ratio);
                    bitmap = Bitmap.createScaledBitmap(bitmap, rescaleX, rescaleY, true); // x:1000
                } else {
                    rescaleX = Math.round((float) rescaleY * ratio);
                    bitmap = Bitmap.createScaledBitmap(bitmap, rescaleX, rescaleY, true); // y:1000
                }

                // The quality value 85 has no effect on PNG output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, bos);
            }

            // ratings are clamped to 0..5
            MultipartBody.Builder requestBodyBuilder = new MultipartBody
                    .Builder("__X_DALTALIO_BOUNDARY__")
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("on_time_rating", "" + Math.max(0, Math.min(5, on_time_rating)))
                    .addFormDataPart("vibes_rating", "" + Math.max(0, Math.min(5, vibes_rating)))
                    .addFormDataPart("quality_rating", "" + Math.max(0, Math.min(5, quality_rating)));

            // Null or empty text adds no text part, so the server receives only the ratings and
            // perhaps an image.
            if (text != null && text.length() > 0) {
                requestBodyBuilder.addFormDataPart("text", text);
            }

            // The image part is added only when a bitmap was compressed into bos above.
            if (bitmap != null && bos != null) {
                requestBodyBuilder.addFormDataPart("image", "image.png", RequestBody.create(MediaType.parse("image/png"), bos.toByteArray())).build();
            }

            // Same auth and device headers as the profile upload; the order id fills [orderId] in
            // the review route.
            Request request = new Request.Builder()
                    .addHeader(ApiConstants.getAuthHeaderKey(context), ApiConstants.AUTH_HEADER_VAL.replace(ApiConstants.AUTH_HEADER_PLACEHOLDER_TOKEN, SessionCache.getAuthToken(context)))
                    .addHeader(ApiConstants.INSTALLATION_HEADER_KEY, DaltalioApi.getDeviceId(context))
                    .addHeader("Content-Type", "multipart/form-data; charset=utf-8; boundary=__X_DALTALIO_BOUNDARY__")
                    .url(API.getApiUrl() + ROUTE_SEND_PROVIDER_REVIEW.replace(PLACEHOLDER_ORDER_ID, orderId))
                    .post(requestBodyBuilder.build())
                    .build();

            // Callbacks mirror the profile upload: each result is posted to the main looper before
            // the listener runs.
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, final IOException ex) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Transport failures, timeouts and failed TLS handshakes are reported
                            // as status -2.
                            listener.onFailure(-2, ex.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // Read the body once, here on OkHttp's thread (Android allows no network
                    // reads on the main thread). Both branches below use this same string.
                    String body = "";
                    Exception readError = null;
                    try {
                        // Body read failures are captured here instead of thrown so they can be
                        // delivered on the main thread.
                        if (response != null && response.body() != null) {
                            body = response.body().string();
                        }
                    } catch (Exception e) {
                        readError = e;
                    }
                    final String responseString = body;
                    final Exception bodyError = readError;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (bodyError != null) {
                                    // Rethrown so a failed read is reported as -3 by the catch
                                    // below.
                                    throw bodyError;
                                }

                                // A 2xx reply is parsed into a JSONObject; other statuses pass the
                                // HTTP code and raw body text, and a null response gives -4.
                                if (response != null && response.isSuccessful()) {
                                    listener.onSuccess(EasyJSONObject.createObject(responseString).toJSONObject());
                                } else {
                                    listener.onFailure((response != null) ? response.code() : -4, (response != null) ? responseString : "response is null.");
                                }
                            } catch (Exception e) {
                                // Status -3 also catches parse errors and exceptions thrown inside
                                // the listener.
                                listener.onFailure(-3, e.getMessage());
                            }
                        }
                    });
                }
            });
        } catch (Exception ex) {
            // Status -1 marks failures before the call is queued; it is delivered directly on the
            // caller's thread.
            listener.onFailure(-1, ex.getMessage());
        }
    }


    /**
     * Authorized GET of a provider's reviews, keyed by provider id rather than the order id used
     * when posting one.
     */
    public static void getProviderReviews(@NonNull Context context, @NonNull String providerId, final RequestListener listener) {

        RequestBuilder.getInstance(context)
                .enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_PROVIDER_REVIEWS.replace(PLACEHOLDER_PROVIDER_ID, providerId))
                .sendArrayRequest(listener);
    }
}
