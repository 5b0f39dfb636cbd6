/*
 * Holds the label text and icon drawable for one options menu row.
 */
package com.daltalio.daltalio.adapter;

import android.graphics.drawable.Drawable;

public class OptionsMenuData
{

    String text;
    Drawable image;

    public OptionsMenuData(String text, Drawable drawable)
    {
        this.text = text;
        this.image = drawable;
    }

}
