package com.daltalio.daltalio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import com.daltalio.daltalio.application.MSApplication;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops a picture to the largest centred circle, for profile
 * pictures, and helpers that size bitmaps.
 */
public class CircleTransformUser implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        if (squared != source) {
            source.recycle();
        }

        Bitmap.Config config = squared.getConfig() != null ? squared.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(size, size, config);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        squared.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "circle";
    }

    /**
     * Draws the drawable into a square bitmap of px by px, so bitmap and vector drawables both
     * work.
     */
    public static Bitmap getSizedBitmap(@DrawableRes int drawableRes, int px) {
        Drawable drawable = ContextCompat.getDrawable(MSApplication.getAppContext(), drawableRes);
        Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, px, px);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the bitmap so its longer side is max, keeping its aspect ratio; 2000x1500 with max
     * 1000 gives 1000x750.
     */
    public static Bitmap getSizedBitmap(Bitmap bitmap, int max) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width >= height) {
            height = Math.round(height * (max / (float) width));
            width = max;
        } else {
            width = Math.round(width * (max / (float) height));
            height = max;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
