package com.daltalio.daltalio.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.daltalio.daltalio.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Static helpers shared by the screens: keyboard, dialogs, toasts, checks and unit conversions.
 */
public class Utils {

    /**
     * Miles per kilometre.
     */
    private static final double MILES_PER_KM = 0.621371;

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A picked picture, from its file when the gallery gives the path, else through its URI. Bounds
     * are read first, then the picture is halved until its longer side is at most 2048 px, so a
     * large photo fits in memory.
     */
    public static Bitmap decodePicture(Context context, Uri uri, @Nullable String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = path != null ? new FileInputStream(path) : context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        in = path != null ? new FileInputStream(path) : context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * A message with an OK button that only closes the dialog.
     */
    public static void showAlertDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_string_okay, null)
                .show();
    }

    public static void showAlertDialog(Context context, @StringRes int message) {
        showAlertDialog(context, context.getString(message));
    }

    /**
     * The string resource is a format with one argument, for example "%s%% off".
     */
    public static void showAlertDialog(Context context, @StringRes int message, String formatArg) {
        showAlertDialog(context, context.getString(message, formatArg));
    }

    /**
     * The dialog can't be cancelled, so it only closes through the button and the listener always
     * runs.
     */
    public static void showAlertDialog(Context context, String message, @StringRes int button, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, listener)
                .show();
    }

    public static void showAlertDialog(Context context, @StringRes int message, @StringRes int button, DialogInterface.OnClickListener listener) {
        showAlertDialog(context, context.getString(message), button, listener);
    }

    /**
     * The generic error alert, for failures that bring no message of their own.
     */
    public static void showDefaultAlertDialog(Context context) {
        showAlertDialog(context, R.string.error_message_default);
    }

    /**
     * A spinning dialog that the user can't cancel; the caller dismisses it.
     */
    public static ProgressDialog showLoadingDialog(Context context) {
        return showLoadingDialog(context, context.getString(R.string.dialog_string_loading), false);
    }

    public static ProgressDialog showLoadingDialog(Context context, String message, boolean cancelable) {
        return ProgressDialog.show(context, null, message, true, cancelable);
    }

    public static boolean textIsNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The title is the question; the confirm button runs the listener, the cancel button only
     * closes the dialog.
     */
    public static void showConfirmationDialog(Context context, String title, String confirmButton, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(confirmButton, listener)
                .setNegativeButton(R.string.dialog_string_cancel, null)
                .show();
    }

    public static void showConfirmationDialog(Context context, String title, DialogInterface.OnClickListener listener) {
        showConfirmationDialog(context, title, context.getString(R.string.dialog_string_okay), listener);
    }

    /**
     * Uses the system display metrics, so no Context is needed.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getPixelFromDp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Distances are given in miles in the United States, the United Kingdom, Liberia and Myanmar.
     */
    public static boolean useImperialUnits(Locale locale) {
        String country = locale.getCountry();
        return "US".equals(country) || "GB".equals(country) || "LR".equals(country) || "MM".equals(country);
    }

    public static double kmToMiles(double km) {
        return km * MILES_PER_KM;
    }

    /**
     * "mi" or "km", after the default locale.
     */
    public static String getDistanceUnitShort(Context context) {
        return context.getString(useImperialUnits(Locale.getDefault()) ? R.string.distance_unit_miles_short : R.string.distance_unit_km_short);
    }

    /**
     * The status bar colour exists from API 21 on; older versions keep theirs.
     */
    public static void setStatusbarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
