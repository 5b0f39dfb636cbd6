package com.daltalio.daltalio.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.utils.CircleTransformUser;
import com.daltalio.daltalio.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

/**
 * Loads the picture at one URL into image views with Picasso. A null or empty URL loads nothing
 * (the view shows the placeholder, if any), and a null callback is allowed.
 */
public class PicassoImageLoader implements MediaLoader {

    /**
     * Side of a thumbnail, in dp.
     */
    private static final int THUMBNAIL_SIZE_DP = 100;

    private final String mUrl;

    public PicassoImageLoader(String url) {
        mUrl = url;
    }

    @Override
    public boolean isImage() {
        return true;
    }

    @Override
    public void loadMedia(Context context, ImageView imageView, MediaLoader.SuccessCallback callback) {
        Picasso.with(context)
                .load(getUrl())
                .into(imageView, toPicassoCallback(callback));
    }

    /**
     * A square thumbnail, cropped to its centre.
     */
    @Override
    public void loadThumbnail(Context context, ImageView imageView, MediaLoader.SuccessCallback callback) {
        int size = Utils.dpToPx(THUMBNAIL_SIZE_DP);
        Picasso.with(context)
                .load(getUrl())
                .resize(size, size)
                .centerCrop()
                .into(imageView, toPicassoCallback(callback));
    }

    /**
     * A round thumbnail for profile pictures, with the profile placeholder until it has loaded.
     */
    public void loadMediaCircleThumbnail(Context context, ImageView imageView, MediaLoader.SuccessCallback callback) {
        Picasso.with(context)
                .load(getUrl())
                .placeholder(R.drawable.profile_placeholder)
                .transform(new CircleTransformUser())
                .into(imageView, toPicassoCallback(callback));
    }

    /**
     * Picasso rejects an empty path but takes null as "nothing to load".
     */
    private String getUrl() {
        return TextUtils.isEmpty(mUrl) ? null : mUrl;
    }

    private static Callback toPicassoCallback(final MediaLoader.SuccessCallback callback) {
        if (callback == null) {
            return null;
        }
        return new Callback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError() {
            }
        };
    }
}
