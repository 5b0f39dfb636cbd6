package com.daltalio.manestreemapi.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daltalio.manestreemapi.DaltalioApi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * It's possible, that some request fails, this listener should catch this failure and
 * notify the UI/Activity by a Broadcast.
 */
public abstract class RequestListener {

    /**
     * Set only when the request was sent with refresh enabled. Without it, onNotAuthenticated does
     * nothing.
     */
    private RequestObject mRequestObject;
    private boolean mArrayRequest = false;

    /**
     * Needs to be linked to the current request, this is done automatically when sending
     * a request, since this method is only internal (via RequestObject)
     * @param requestObject request object for enqueuing
     */
    public void setRequestObject(RequestObject requestObject) {
        mRequestObject = requestObject;
    }

    /**
     * Link this listener to an array- or object- request?
     * @param arrayRequest True if send with {@link com.android.volley.toolbox.JsonArrayRequest}, if
     *                     false, send with {@link com.android.volley.toolbox.JsonObjectRequest}
     */
    public void setArrayRequest(boolean arrayRequest) {
        mArrayRequest = arrayRequest;
    }

    public abstract void onSuccess(JSONObject jsonObject);

    public abstract void onSuccess(JSONArray jsonArray);

    public abstract void onFailure(int responseCode, String errorMessage);

    /**
     * Default handling of an expired session: broadcasts the provider or user action for the
     * current mode. An unknown mode sends nothing. Exceptions are logged, not rethrown. Subclasses
     * may override this.
     */
    public void onNotAuthenticated() {
        if (mRequestObject != null && mRequestObject.getRequestBuilderReference() != null) {
            try {
                Context context = mRequestObject.getRequestBuilderReference().getContext();
                if (context != null) {
                    switch (DaltalioApi.getInstance(context).getAuthenticationMode()) {
                        case DaltalioApi.AUTHENTICATION_STATE_PROVIDER:
                            context.sendBroadcast(
                                    new Intent(ApiConstants.BROADCAST_UNAUTHORIZED_PROVIDER));
                            break;
                        case DaltalioApi.AUTHENTICATION_STATE_USER:
                            context.sendBroadcast(
                                    new Intent(ApiConstants.BROADCAST_UNAUTHORIZED_USER));
                            break;
                    }
                }
            } catch (Exception e) {
                Log.e("DaltalioAPI", "unable to send broadcast: " + e.getLocalizedMessage());
            }
        }
    }
}
