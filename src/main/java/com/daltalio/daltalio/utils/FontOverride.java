package com.daltalio.daltalio.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default fonts (DEFAULT, MONOSPACE, SERIF, SANS_SERIF) with a
 * font from the assets, so every view using that family draws with it.
 */
public class FontOverride {

    /**
     * @param staticTypefaceFieldName the name of the static Typeface field, for example "MONOSPACE"
     * @param fontAssetName           the font's path in the assets, for example "fonts/x.ttf"
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        replaceFont(staticTypefaceFieldName, regular);
    }

    /**
     * The fields are final, so they are set by reflection. A failure is logged and the font stays.
     */
    private static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface) {
        try {
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e("FontOverride", "cannot replace " + staticTypefaceFieldName + ": " + e.getMessage());
        }
    }
}
