/*
 * Reverse-geocodes one coordinate per request on the IntentService worker thread and reports the
 * outcome through a ResultReceiver passed in the intent. A caller sets EXTRA_RECEIVER and
 * EXTRA_LOCATION_TYPE, plus either EXTRA_LOCATION (a Location, type 0) or EXTRA_LOCATION_LATLNG (a
 * LatLng, type 1). onHandleIntent reads these extras, asks Geocoder for at most one address and
 * hands the outcome to deliverResultToReceiver. The receiver gets RESULT_SUCCESS with the Address
 * under RESULT_ADDRESS, or RESULT_FAILURE with a null address. Intents are handled one after
 * another, so the mReceiver field holds the receiver of the intent currently being processed.
 */
package com.daltalio.daltalio.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class IntentServiceGetLocation extends IntentService
{
    /**
     * Values for EXTRA_LOCATION_TYPE; they choose which extra onHandleIntent reads and which
     * coordinates it geocodes.
     */
    public static final int LOCATION_TYPE_LOCATION = 0;
    public static final int LOCATION_TYPE_LATLNG = 1;

    // Defines the key for the status "extra" in an Intent
    public static final String RESULT_ADDRESS =
            "result.ADDRESS";
    public static final String EXTRA_RECEIVER =
            "extra.RECEIVER";
    public static final String EXTRA_LOCATION =
            "extra.LOCATION";
    public static final String EXTRA_LOCATION_LATLNG =
            "extra.LOCATION_LATLNG";
    public static final String EXTRA_LOCATION_TYPE =
            "extra.LOCATION_TYPE";

    /**
     * Result codes passed to ResultReceiver.send; the receivers in LocationUtils treat anything
     * but RESULT_SUCCESS as an error.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 1;

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // a receiver object that sends  messages back to the
        // Activity hosting the ResultReceiver
        mReceiver = intent.getParcelableExtra(IntentServiceGetLocation.EXTRA_RECEIVER);

        // Location type
        int locationType = intent.getIntExtra(IntentServiceGetLocation.EXTRA_LOCATION_TYPE, -1);

        // Location extra
        Location location = null;
        LatLng locationFromLatLng = null;
        // A missing type extra yields -1 and lands in default, which reports failure before any
        // geocoding.
        switch(locationType)
        {
            case IntentServiceGetLocation.LOCATION_TYPE_LOCATION:
                // get Location object from intent.
                location = intent.getParcelableExtra(IntentServiceGetLocation.EXTRA_LOCATION);
                break;
            case IntentServiceGetLocation.LOCATION_TYPE_LATLNG:
                locationFromLatLng = intent.getParcelableExtra(IntentServiceGetLocation.EXTRA_LOCATION_LATLNG);
                break;
            default:
            {
                Log.e(getClass().getName(), "No LocationType defined!");
                deliverResultToReceiver(IntentServiceGetLocation.RESULT_FAILURE, null);
                return;
            }
        }

        Address address = null;

        // only geocode if there is a receiver for the result
        if(mReceiver != null)
        {
            // With no receiver, nothing is geocoded and nothing is sent. getFromLocation is a
            // synchronous lookup, which is acceptable here because onHandleIntent runs off the
            // main thread.
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try
            {
                List<Address> addresses;
                // If the chosen extra was absent, the null dereference below throws and is handled
                // like any other geocoding failure.
                if(locationType == LOCATION_TYPE_LOCATION)
                {
                    addresses = geocoder.getFromLocation(
                            location.getLatitude(),
                            location.getLongitude(),
                            // get just a single address.
                            1
                    );
                }
                else
                {
                    addresses = geocoder.getFromLocation(
                            locationFromLatLng.latitude,
                            locationFromLatLng.longitude,
                            // get just a single address.
                            1
                    );
                }

                if(addresses == null || addresses.size() <= 0)
                {
                    // Throwing sends an empty result into the same catch, so a lookup error and a
                    // lookup with no match both produce RESULT_FAILURE.
                    throw new Exception("No Addresses found!");
                }
                else
                {
                    address = addresses.get(0);
                    Log.d("Address", address.toString());
                }
            }
            catch(Exception e)
            {
                Log.e(getClass().getName(), "onConnected - get location failed!:\n" + e.getMessage());
                deliverResultToReceiver(IntentServiceGetLocation.RESULT_FAILURE, null);
                return;
            }

            deliverResultToReceiver(IntentServiceGetLocation.RESULT_SUCCESS, address);
        }
    }

    // The receiver where results are forwarded from this service
    protected ResultReceiver mReceiver;

    /**
     * Creates an IntentService with a named worker thread.
     */
    public IntentServiceGetLocation()
    {
        super("IntentServiceLocationReceiver");
    }

    /**
     * On failure the address is null, so the receiver finds no Address under RESULT_ADDRESS. Any
     * exception from send, including one caused by a null mReceiver, is swallowed.
     */
    private void deliverResultToReceiver(int resultCode, Address address)
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable(IntentServiceGetLocation.RESULT_ADDRESS, address);
        try
        {
            mReceiver.send(resultCode, bundle);
        }
        catch(Exception e)
        {

        }
    }
}
