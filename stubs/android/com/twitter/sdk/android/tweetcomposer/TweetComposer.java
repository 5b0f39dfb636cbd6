// Stand-in for com.twitter.sdk.android.tweetcomposer.TweetComposer (Twitter kit). Sharing is not
// rebuilt: the Builder takes the tweet's parts and show() only logs them.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {

    public static class Builder {
        private Uri imageUri;

        public Builder(Context context) {
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public void show() {
            Log.d("TweetComposer", "not shared (no composer here), image: " + imageUri);
        }
    }
}
