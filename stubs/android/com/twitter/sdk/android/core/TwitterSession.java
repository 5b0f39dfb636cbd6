// Stand-in for com.twitter.sdk.android.core.TwitterSession (Twitter kit): a signed-in user's session.
// Sign-in is not rebuilt, so none is ever made.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private TwitterSession() {
    }
}
