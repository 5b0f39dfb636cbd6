package com.daltalio.daltalio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Turns camera pictures upright: a camera writes the pixels as the sensor saw them and records in
 * the file's EXIF orientation how far the picture must be turned.
 */
public class CircleTransform {

    /**
     * Reads the picture at path and turns it upright.
     */
    public static Bitmap getRotatedBitmap(String path) {
        return getRotatedBitmap(BitmapFactory.decodeFile(path), path);
    }

    /**
     * Turns bitmap by the EXIF orientation of the file at path. Without an orientation, or when
     * the file can't be read, the bitmap is returned as it is.
     */
    public static Bitmap getRotatedBitmap(Bitmap bitmap, String path) {
        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
        } catch (IOException e) {
            Log.e("CircleTransform", "cannot read the orientation of " + path + ": " + e.getMessage());
            degrees = 0;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
