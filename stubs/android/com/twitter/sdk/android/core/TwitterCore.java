// Stand-in for com.twitter.sdk.android.core.TwitterCore (Twitter kit), started through Fabric.with.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public TwitterCore(TwitterAuthConfig authConfig) {
    }

    /**
     * The kit given to Fabric.with; IllegalStateException if there is none.
     */
    public static TwitterCore getInstance() {
        TwitterCore core = Fabric.getKit(TwitterCore.class);
        if (core == null) {
            throw new IllegalStateException("Must start TwitterCore with Fabric.with() first");
        }
        return core;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
