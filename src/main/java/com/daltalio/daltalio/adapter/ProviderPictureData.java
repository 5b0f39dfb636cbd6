/*
 * Holds one bitmap for a row of ProviderPictureAdapter.
 */
package com.daltalio.daltalio.adapter;

import android.graphics.Bitmap;

public class ProviderPictureData {

    public Bitmap image;

    public ProviderPictureData(Bitmap image)
    {
        this.image = image;
    }

}
