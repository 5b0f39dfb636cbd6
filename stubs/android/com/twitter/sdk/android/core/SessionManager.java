// Stand-in for com.twitter.sdk.android.core.SessionManager (Twitter kit). Sign-in is not rebuilt, so
// there is never an active session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    SessionManager() {
    }

    public T getActiveSession() {
        return null;
    }
}
