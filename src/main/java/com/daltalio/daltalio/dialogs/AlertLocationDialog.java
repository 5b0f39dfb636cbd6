/*
 * Shows an untitled dialog that cannot be cancelled and leaves the user two choices: leave, or
 * grant fine-location permission. The constructor inflates the layout, binds the two button fields
 * and their click handlers through ButterKnife, then adds touch animation. showAlertLocationDialog
 * builds and shows it, logging a failed show instead of throwing. Leaving finishes the launching
 * activity; the other button requests the permission with the caller's request code, and the
 * result goes back to that activity.
 */
package com.daltalio.daltalio.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.utils.ViewUtils;

public class AlertLocationDialog extends Dialog {

    @Bind(R.id.location_alert_button_top)
    View btn_leave;

    @Bind(R.id.location_alert_button_bot)
    View btn_requestPermission;

    private Activity mParentActivity;
    private int mRequestCode;

    public AlertLocationDialog(Activity launchingActivity, int requestCode) {
        super(launchingActivity);

        mParentActivity = launchingActivity;
        mRequestCode = requestCode;

        // Back presses cannot close it, so the dialog is closed only by one of the two buttons.
        setCancelable(false);
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_location);
        // Binding must follow setContentView so the button ids can be found, and must precede
        // initViews, which reads the bound fields.
        ButterKnife.bind(this);
        initViews();
    }

    public static void showAlertLocationDialog(Activity launchingActivity, int requestCode) {
        AlertLocationDialog dialog = new AlertLocationDialog(launchingActivity, requestCode);
        // show can throw when the launching activity is already finishing; that case is only
        // logged.
        try {
            dialog.show();
        } catch (Exception ex) {
            Log.e("AlertLocationDialog", "Activity Finished: " + ex.getMessage());
        }

    }

    private void initViews() {
        ViewUtils.setTouchAnimation(new View[]{btn_leave, btn_requestPermission});
    }

    @OnClick(R.id.location_alert_button_top)
    protected void onButtonLeaveClick() {
        dismiss();
        mParentActivity.finish();
    }

    @OnClick(R.id.location_alert_button_bot)
    protected void onButtonRequestPermissionClick() {
        dismiss();
        // The outcome is delivered to the parent activity's permission-result callback, tagged
        // with mRequestCode.
        ActivityCompat.requestPermissions(mParentActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, mRequestCode);
    }
}
