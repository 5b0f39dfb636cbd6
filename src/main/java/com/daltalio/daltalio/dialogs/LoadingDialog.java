/*
 * Untitled dialog showing the loading layout, not cancelable unless asked. The static helpers
 * build and display it, log rather than throw if showing fails, and return the dialog either way
 * so the caller can dismiss it later. showCancelable also lets the user cancel it and reports that
 * to an optional listener.
 */
package com.daltalio.daltalio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Window;

import com.daltalio.daltalio.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, false);
    }

    public LoadingDialog(Context context, boolean cancelable) {
        super(context);

        setCancelable(cancelable);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }

    public static LoadingDialog show(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        try {
            dialog.show();
        } catch (Exception ex) {
            Log.e("LoadingDialog", "Activity Finished: " + ex.getMessage());
        }
        return dialog;

    }

    /**
     * With a null listener the dialog can still be cancelled, but no one is told.
     */
    public static LoadingDialog showCancelable(Context context, DialogInterface.OnCancelListener onCancelListener) {
        LoadingDialog dialog = new LoadingDialog(context, true);
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);
        }
        try {
            dialog.show();
        } catch (Exception ex) {
            Log.e("LoadingDialog", "Activity Finished: " + ex.getMessage());
        }
        return dialog;

    }
}
