/*
 * Sends JSON requests to the server through one lazily created Volley queue. A RequestObject from
 * one of the enqueue methods carries the method, URL, token and body, then calls sendObjectRequest
 * or sendArrayRequest. These add auth and installation headers, turn empty response bodies into
 * empty JSON, use a 5 second timeout without retries and cancel any queued request tagged with the
 * same URL. Successes go to the listener's onSuccess, a 401 whose error type is
 * SessionNotFoundError goes to onNotAuthenticated, and every other error goes to onFailure.
 */
package com.daltalio.manestreemapi.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.daltalio.manestreemapi.DaltalioApi;
import com.daltalio.manestreemapi.json.EasyJSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ApiRequestBuilder
 * Singleton for enqueuing requests to the server (url needs to be added on a later step)
 */
public class RequestBuilder {

    /**
     * Shared instance for getInstance; the constructor is public, so instances made directly keep
     * their own queue.
     */
    private static RequestBuilder msInstance;
    private RequestQueue mRequestQueue;
    /**
     * Replaced on every getInstance call, and read when the queue is first built and when headers
     * are assembled.
     */
    private Context mContext;

    public RequestBuilder(Context context) {
        mContext = context;
    }

    public static RequestBuilder getInstance(Context context) {
        if (msInstance == null) {
            msInstance = new RequestBuilder(context);
        } else {
            // Later calls only swap the context; a queue already created keeps the context it was
            // built with.
            msInstance.mContext = context;
        }
        return msInstance;
    }

    /**
     * Built on the first send, so the context current at that moment is the one Volley keeps.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Nothing is queued here: the returned RequestObject sends only once a URL is set and a send
     * method is called.
     */
    public RequestObject enqueueGetRequest() {
        return new RequestObject(Request.Method.GET, this);
    }

    public RequestObject enqueuePostRequest() {
        return new RequestObject(Request.Method.POST, this);
    }

    public RequestObject enqueuePutRequest() {
        return new RequestObject(Request.Method.PUT, this);
    }

    public RequestObject enqueueDeleteRequest() {
        return new RequestObject(Request.Method.DELETE, this);
    }

    /**
     * The body object is sent as JSON for every method, GET included, and the URL is used as
     * given.
     */
    public void sendObjectRequest(int method, final String authToken, String url, JSONObject object, final RequestListener requestListener) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                method,
                url,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (requestListener != null) {
                            requestListener.onSuccess(response); //Trigger the request listener
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A timeout or lost connection has no network response, so it arrives here
                        // as status 0 with an empty message and goes to onFailure.
                        RequestError requestError = getError(error);
                        if (requestListener != null) {
                            if (requestError.statusCode == 401) {
                                // Expects a body such as
                                // {"error":{"type":"SessionNotFoundError"}}; a 401 with any other
                                // type is reported as a plain failure with the raw body.
                                boolean isSessionExpired = "SessionNotFoundError".equals(
                                        EasyJSONObject
                                                .createObject(EasyJSONObject
                                                        .createObject(requestError.errorMessage)
                                                        .getEasyJSONObject("error").toJSONObject()).getString("type"));
                                if (isSessionExpired) {
                                    // The default implementation broadcasts the session-expired
                                    // action only when the listener was linked to its
                                    // RequestObject.
                                    requestListener.onNotAuthenticated();
                                } else {
                                    requestListener.onFailure(requestError.statusCode, requestError.errorMessage);
                                }
                            } else {
                                requestListener.onFailure(requestError.statusCode, requestError.errorMessage);
                            }
                        }
                    }
                }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Volley cannot parse an empty body as JSON, so a response with no content,
                    // such as 204, is rewritten to {} and reaches onSuccess as an empty object.
                    if (response.data.length == 0) {
                        byte[] responseData = "{}".getBytes("UTF8"); //Empty JSON Object
                        response = new NetworkResponse(response.statusCode, responseData, response.headers, response.notModified);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Both headers are added only when there is a non-empty token; token abc in
                // provider mode gives X-DaltaLio-Provider-Authorization: Bearer abc.
                if (authToken != null && authToken.length() > 0) {
                    String tokenHeader = ApiConstants.AUTH_HEADER_VAL;
                    tokenHeader = tokenHeader.replace(ApiConstants.AUTH_HEADER_PLACEHOLDER_TOKEN, authToken);
                    headers.put(ApiConstants.getAuthHeaderKey(mContext), tokenHeader);

                    try {
                        // getDeviceId creates and stores a random UUID on first use, so later
                        // requests repeat the same installation id.
                        headers.put(ApiConstants.INSTALLATION_HEADER_KEY, DaltalioApi.getDeviceId(mContext));
                    } catch(Exception ignore) { }
                }
                return headers;
            }

        };

        /* 5 s timeout, no retries, backoff multiplier 1 */
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                1f
        ));

        //Set unique tag for request
        jsonObjectRequest.setTag(url);

        //Cancel parallel identical requests
        getRequestQueue().cancelAll(url);

        //Add to the Request queue
        getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Same flow as sendObjectRequest, but parses a JSON array. For GET the object's entries move
     * into the query string and no body is sent; other methods send the object as the body.
     */
    public void sendArrayRequest(int method, final String authToken, String url, JSONObject object, final RequestListener requestListener) {

        // The tag and the cancellation below use the URL without parameters, so a new GET to the
        // same path cancels a pending one even when its parameters differ.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                method,
                (method == Request.Method.GET) ? getUrlWithParams(url, object) : url,
                (method == Request.Method.GET) ? null : object,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (requestListener != null) {
                            requestListener.onSuccess(response); //Trigger the request listener
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        RequestError requestError = getError(error);
                        if (requestListener != null) {

                            // Same 401 check as the object request: only a SessionNotFoundError
                            // type leads to onNotAuthenticated.
                            if (requestError.statusCode == 401) {
                                boolean isSessionExpired = "SessionNotFoundError".equals(
                                        EasyJSONObject
                                                .createObject(EasyJSONObject
                                                        .createObject(requestError.errorMessage)
                                                        .getEasyJSONObject("error").toJSONObject()).getString("type"));
                                if (isSessionExpired) {
                                    requestListener.onNotAuthenticated();
                                } else {
                                    requestListener.onFailure(requestError.statusCode, requestError.errorMessage);
                                }
                            } else {
                                requestListener.onFailure(requestError.statusCode, requestError.errorMessage);
                            }

                        }
                    }
                }
        ) {

            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                try {
                    // An empty body becomes [] so the listener gets an empty array instead of a
                    // parse error.
                    if (response.data.length == 0) {
                        byte[] responseData = "[]".getBytes("UTF8"); //Empty JSON Array
                        response = new NetworkResponse(response.statusCode, responseData, response.headers, response.notModified);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Same header rules as the object request.
                if (authToken != null && authToken.length() > 0) {
                    String tokenHeader = ApiConstants.AUTH_HEADER_VAL;
                    tokenHeader = tokenHeader.replace(ApiConstants.AUTH_HEADER_PLACEHOLDER_TOKEN, authToken);
                    headers.put(ApiConstants.getAuthHeaderKey(mContext), tokenHeader);

                    try {
                        headers.put(ApiConstants.INSTALLATION_HEADER_KEY, DaltalioApi.getDeviceId(mContext));
                    } catch(Exception ignore) { }
                }
                return headers;
            }

        };

        /* 5 s timeout, no retries, backoff multiplier 1 */
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                1f
        ));

        //Set unique tag for request
        jsonArrayRequest.setTag(url);

        //Cancel parallel identical requests
        getRequestQueue().cancelAll(url);

        //Add to the Request queue
        getRequestQueue().add(jsonArrayRequest);
    }

    /**
     * Only GET gets the parameters appended; every other method, and a null object, leave the URL
     * unchanged.
     */
    public String getUrl(int method, String url, JSONObject object) {
        switch (method) {
            case Request.Method.GET:
                url = getUrlWithParams(url, object);
                break;
        }
        return url;
    }

    /**
     * Appends each entry as an encoded key=value pair, the first after ? and the rest after &,
     * with values turned into strings. For example, {"q":"a b","page":2} gives url?q=a+b&page=2
     * when names() lists q first. An entry that throws is skipped.
     */
    public String getUrlWithParams(String url, JSONObject params) {
        if (params != null) {
            StringBuilder builder = new StringBuilder(url);
            JSONArray names = params.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    try {
                        String key = names.getString(i);
                        String value = params.getString(key);
                        builder.append(((i == 0) ? "?" : "&") + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
                    } catch (Exception ignore) {
                    }
                }
            }
            // Logs the full URL only after setPrintGetUrl(true); the call creates the DaltalioApi
            // singleton if none exists yet.
            if (DaltalioApi.getInstance(mContext).shouldPrintGetUrl()) {
                Log.e("GET_URL", builder.toString());
            }
            return builder.toString();
        }
        return url;
    }

    /**
     * Without a network response the status stays 0 and the message stays empty; the body is
     * decoded with the platform default charset.
     */
    private RequestError getError(VolleyError error) {
        int responseCode = 0;
        String errorMessage = "";
        if (error != null && error.networkResponse != null) {
            responseCode = error.networkResponse.statusCode;
            if (error.networkResponse.data != null) {
                errorMessage = new String(error.networkResponse.data);
            }
        }
        return new RequestError(responseCode, errorMessage);
    }

    /**
     * Plain holder passed from getError to the error listeners.
     */
    private static class RequestError {
        int statusCode;
        String errorMessage;

        public RequestError(int statusCode, String errorMessage) {
            this.statusCode = statusCode;
            this.errorMessage = errorMessage;
        }
    }
}
