/*
 * Describes one pending request as a JSON object whose own entries are the body or, for GET array
 * requests, the query parameters. Create it through a RequestBuilder enqueue method, optionally
 * call setAuthorizationHeader and noRefresh, set the URL with requestTo, then call one of the send
 * methods. Without a URL or builder a send does nothing and the listener is never called.
 */
package com.daltalio.manestreemapi.api;

import com.daltalio.manestreemapi.json.EasyJSONObject;

public class RequestObject extends EasyJSONObject {

    private int mMethod;
    private transient RequestBuilder mRequestBuilderReference;
    /**
     * While true, sending links the listener back to this object, which lets the default
     * onNotAuthenticated find a context and broadcast. noRefresh drops that link, so no broadcast
     * is sent.
     */
    private boolean mRefreshToken = true;
    private String mAuthToken;
    private String mUrl;

    public RequestObject(int method, RequestBuilder requestBuilderReference) {
        this.mMethod = method;
        this.mRequestBuilderReference = requestBuilderReference;
    }

    public RequestObject setAuthorizationHeader() {
        // Reads the token once, at this call; a null result means no authorization header is sent.
        mAuthToken = SessionCache.getAuthToken(mRequestBuilderReference.getContext());
        return this;
    }

    public RequestObject noRefresh() {
        mRefreshToken = false;
        return this;
    }

    public RequestObject requestTo(String url) {
        this.mUrl = url;
        return this;
    }

    public void sendRequest(RequestListener requestListener) {
        if (mRequestBuilderReference != null && mUrl != null) {
            if (mRefreshToken && requestListener != null) {
                requestListener.setRequestObject(this);
            }
            mRequestBuilderReference.sendObjectRequest(mMethod, mAuthToken, mUrl, toJSONObject(), requestListener);
        }
    }

    public void sendArrayRequest(RequestListener requestListener) {
        if (mRequestBuilderReference != null && mUrl != null) {
            if (mRefreshToken && requestListener != null) {
                requestListener.setRequestObject(this);
                requestListener.setArrayRequest(true);
            }
            mRequestBuilderReference.sendArrayRequest(mMethod, mAuthToken, mUrl, toJSONObject(), requestListener);
        }
    }

    public RequestBuilder getRequestBuilderReference() {
        return mRequestBuilderReference;
    }

    /**
     * These overrides narrow the return type so puts chain with the builder methods.
     */
    @Override
    public RequestObject put(String key, boolean object) {
        super.put(key, object);
        return this;
    }

    @Override
    public RequestObject put(String key, double object) {
        super.put(key, object);
        return this;
    }

    @Override
    public RequestObject put(String key, int object) {
        super.put(key, object);
        return this;
    }

    @Override
    public RequestObject put(String key, long object) {
        super.put(key, object);
        return this;
    }

    @Override
    public RequestObject put(String key, Object object) {
        super.put(key, object);
        return this;
    }
}
