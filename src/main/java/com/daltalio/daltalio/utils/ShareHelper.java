package com.daltalio.daltalio.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.application.MSApplication;

/**
 * Sharing a provider's profile with other apps.
 */
public class ShareHelper {

    /**
     * Stores the bitmap in the device's pictures (MediaStore), so other apps can read it through
     * the returned content URI. Needs the storage permission. A null bitmap or a failure gives
     * null.
     */
    @Nullable
    public static Uri getLocalBitmapUri(@Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            String uri = MediaStore.Images.Media.insertImage(MSApplication.getAppContext().getContentResolver(),
                    bitmap, "share_image_" + System.currentTimeMillis(), null);
            return uri != null ? Uri.parse(uri) : null;
        } catch (Exception e) {
            Log.e("ShareHelper", "cannot store the image: " + e.getMessage());
            return null;
        }
    }

    /**
     * Opens the share chooser with a text naming the provider and, when imageUri is not null, the
     * picture.
     */
    public static void shareProviderProfile(@NonNull Context context, @Nullable Uri imageUri, @NonNull Provider provider) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_provider_profile_text, provider.getFirst_name()));
        if (imageUri != null) {
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.setType("text/plain");
        }
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_provider_profile_chooser)));
    }
}
