/*
 * Lets the user enter an address, saves it as the location filter and resolves it to coordinates
 * before closing. The constructor inflates the layout into an AlertDialog and binds the fields.
 * init prefills them from FilterHelper's stored address, or from an asynchronous current-location
 * lookup while they are still empty. Submitting stores the trimmed fields, shows a progress dialog
 * and geocodes the address; if ZIP or city is blank, it reverse-geocodes the coordinates to fill
 * both. Success dismisses both dialogs and calls the OnSubmitListener; lookup errors dismiss the
 * progress dialog and show an invalid-location alert, leaving the form open.
 */
package com.daltalio.daltalio.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.location.LocationUtils;
import com.daltalio.daltalio.utils.FilterHelper;
import com.daltalio.daltalio.utils.KeyboardHelper;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;

public class PickLocationDialog {

    private Context mContext;
    /**
     * Root view that ButterKnife binds against and the AlertDialog displays.
     */
    private View mDialogView;
    private AlertDialog mAlertDialog;
    /**
     * Optional; called on a successful submit, before the form is dismissed.
     */
    private OnSubmitListener mListener;

    @Bind(R.id.dialog_pick_location_address_line)
    EditText inputAddressLine1;
    @Bind(R.id.dialog_pick_location_address_line2)
    EditText inputAddressLine2;
    @Bind(R.id.dialog_pick_location_address_zip)
    EditText inputAddressZIP;
    @Bind(R.id.dialog_pick_location_address_city)
    EditText inputAddressCity;
    @Bind(R.id.dialog_pick_location_change_location_button)
    View submitButton;

    public interface OnSubmitListener {
        void onSubmit();
    }

    public PickLocationDialog(Context context) {
        mContext = context;
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        mDialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pick_location, null);
        mAlertDialog = new AlertDialog.Builder(mContext).setView(mDialogView).create();

        // This class is neither a view nor an activity, so binding needs the inflated root; init
        // reads the bound fields and must come after.
        ButterKnife.bind(this, mDialogView);
        init();
    }

    public PickLocationDialog setOnSubmitListener(OnSubmitListener listener) {
        mListener = listener;
        return this;
    }

    private void init() {
        ViewUtils.setTouchAnimation(new View[]{submitButton});

        FilterHelper filterHelper = FilterHelper.getInstance(mContext);

        // A field is filled only from a non-empty stored value; a null or empty one leaves the
        // field as inflated.
        if (filterHelper.getAddress1() != null && filterHelper.getAddress1().length() > 0) {
            inputAddressLine1.setText(filterHelper.getAddress1());
        }

        if (filterHelper.getAddress2() != null && filterHelper.getAddress2().length() > 0) {
            inputAddressLine2.setText(filterHelper.getAddress2());
        }

        if (filterHelper.getAddressZip() != null && filterHelper.getAddressZip().length() > 0) {
            inputAddressZIP.setText(filterHelper.getAddressZip());
        }

        if (filterHelper.getAddressCity() != null && filterHelper.getAddressCity().length() > 0) {
            inputAddressCity.setText(filterHelper.getAddressCity());
        }

        // Asynchronous current-location lookup. It may arrive after the user has started typing,
        // so it fills the fields only while all three are still empty.
        LocationUtils.getAddress(mContext, new LocationUtils.AddressListener() {
            @Override
            public void onGetAddress(@NonNull Address address) {
                if (inputAddressLine1.getText().length() == 0 && inputAddressZIP.getText().length() == 0 && inputAddressCity.getText().length() == 0) {
                    inputAddressLine1.setText(address.getAddressLine(0));
                    inputAddressZIP.setText(address.getPostalCode());
                    inputAddressCity.setText(address.getLocality());
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    @OnClick(R.id.dialog_pick_location_change_location_button)
    protected void onChangeLocationButtonClick() {
        KeyboardHelper.hideKeyboard(mContext, submitButton);
        // The trimmed values are saved to the filter before geocoding, so they remain stored even
        // if the lookup then fails.
        final String address1 = inputAddressLine1.getText().toString().trim();
        final String address2 = inputAddressLine2.getText().toString().trim();
        final String addressZip = inputAddressZIP.getText().toString().trim();
        final String addressCity = inputAddressCity.getText().toString().trim();

        FilterHelper
                .getInstance(mContext)
                .setAddress1(address1)
                .setAddress2(address2)
                .setAddressZip(addressZip)
                .setAddressCity(addressCity);

        final ProgressDialog progressDialog = Utils.showLoadingDialog(mContext);

        try {
            LocationUtils.getLatLngFromAddressString(address1 + ", " + addressZip + " " + addressCity, new LocationUtils.OnGetLatLngListener() {
                @Override
                public void onGetLocation(LatLng latLng) {
                    FilterHelper.getInstance(mContext).setAddressLatLng(latLng);
                    // With both ZIP and city typed, the geocoded point is accepted as it is;
                    // otherwise the point is reverse-geocoded to supply them.
                    if (addressZip.length() != 0 && addressCity.length() != 0) {
                        submit();
                    } else {
                        try {
                            LocationUtils.getAddress(mContext, latLng, new LocationUtils.AddressListener() {
                                @Override
                                public void onGetAddress(@NonNull Address address) {
                                    try {
                                        // Both ZIP and city are overwritten, including whichever
                                        // one the user did type.
                                        FilterHelper.getInstance(mContext)
                                                .setAddressZip(address.getPostalCode())
                                                .setAddressCity(address.getLocality());
                                        submit();
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onError() {
                                    try {
                                        progressDialog.dismiss();
                                        Utils.showAlertDialog(mContext, R.string.location_alert_invalid_location);
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        } catch (Exception ex) {
                            Log.e("PickLocationDialog", "ex getting address: " + ex.getLocalizedMessage());
                            progressDialog.dismiss();
                            Utils.showAlertDialog(mContext, R.string.location_alert_invalid_location);
                        }
                    }
                }

                // Order: the progress dialog closes first, then the listener runs while the form
                // is still showing, then the form is dismissed.
                private void submit() {
                    progressDialog.dismiss();
                    if (mListener != null) {
                        mListener.onSubmit();
                    }
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                    }
                }

                @Override
                public void onError(String error) {
                    Log.e("PickLocationDialog", "error: " + error);
                    progressDialog.dismiss();
                    Utils.showAlertDialog(mContext, R.string.location_alert_invalid_location);
                }
            });
        } catch (Exception ex) {
            // Handles errors thrown while starting the lookup, as opposed to errors reported
            // through onError.
            Log.e("PickLocationDialog", "ex: " + ex.getLocalizedMessage());
            progressDialog.dismiss();
            Utils.showAlertDialog(mContext, R.string.location_alert_invalid_location);
        }
    }

    public void show() {
        if (mAlertDialog != null) {
            mAlertDialog.show();
        }
    }
}
