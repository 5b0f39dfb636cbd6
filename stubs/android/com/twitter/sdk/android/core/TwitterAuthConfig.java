// Stand-in for com.twitter.sdk.android.core.TwitterAuthConfig (Twitter kit): the app's consumer key and
// secret. Sign-in is not rebuilt, so nothing uses them.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
