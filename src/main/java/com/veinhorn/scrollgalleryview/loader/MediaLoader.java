package com.veinhorn.scrollgalleryview.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Implement this to load images or video to a ImageView
 */
public interface MediaLoader {

    /**
     * Passed to both load methods so callers can react once loading has succeeded.
     */
    interface SuccessCallback {

        void onSuccess();

    }

    void loadMedia(Context context, ImageView imageView, SuccessCallback callback);

    /**
     * Thumbnail counterpart of loadMedia, taking the same arguments.
     */
    void loadThumbnail(Context context, ImageView imageView, SuccessCallback callback);

    /**
     * Tells whether the media is an image rather than a video.
     *
     * @return <code>true</code> if the media is an image
     */
    boolean isImage();

}
