/*
 * Wraps Google Play Services location updates and several geocoding helpers. An instance builds
 * and connects a GoogleApiClient on a later turn of the caller's Handler. It starts high-accuracy
 * updates once the client is connected and enableLocationUpdates has set mStartUpdates, and for
 * every new fix it starts IntentServiceGetLocation to reverse-geocode it. The private
 * AddressResultReceiver relays that service's reply to the OnLocationListener, which also receives
 * the connection errors. The static methods work without an instance: they reverse-geocode through
 * the same service with a caller-supplied receiver, forward-geocode an address string, fetch a
 * travel time through the Google web APIs on the shared Volley queue, and check permissions and
 * provider state.
 */
package com.daltalio.daltalio.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.API;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.daltalio.utils.VolleyHelper;

import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationUtils implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener
{
    // Log stuff
    private final String LOCATION_PERMISSION = "android.permission.ACCESS_FINE_LOCATION";
    private final String TAG = "LOCATION_UTILS";

    /**
     * Null until the Runnable posted by the constructor runs; enableLocationUpdates and
     * disableLocationUpdates check for that.
     */
    private GoogleApiClient mGoogleApiClient;
    private Context mContext;

    /**
     * Set by enableLocationUpdates and cleared by disableLocationUpdates; onConnected reads it to
     * decide whether a connection should also start updates.
     */
    private boolean mStartUpdates = false;

    /**
     * Callbacks for new locations, resolved addresses and errors.
     */
    public interface OnLocationListener
    {
        void onGetLocation(@NonNull Location location);

        /**
         * For a given fix this arrives after onGetLocation, once the intent service answers, on
         * the thread whose Handler created the AddressResultReceiver.
         */
        void onGetAddress(@NonNull Address address);

        /**
         * Receives connection suspension or failure, a missing Geocoder, failed address lookups
         * and forward-geocoding errors.
         */
        void onErrorWhileGettingLocation(@NonNull String errorMessage);
    }

    /**
     * Used by the static getAddress overloads; onError covers both a failure code and a success
     * reply that carries no Address.
     */
    public interface AddressListener
    {
        void onGetAddress(@NonNull Address address);

        void onError();
    }

    /**
     * onGetTime receives the duration text of the first leg of the first route; onError is called
     * only for Volley request errors.
     */
    public interface GetEstimatedTimeListener
    {
        void onGetTime(String estimatedTime);

        void onError();
    }

    /**
     * Result of forward-geocoding an address string; onError gets the same message "Status != OK"
     * for a non-OK status, a parse error and a request error.
     */
    public interface OnGetLatLngListener
    {
        void onGetLocation(LatLng latLng);

        void onError(String error);
    }

    /**
     * May be null; every callback site checks it before use.
     */
    private OnLocationListener onLocationListener;

    /**
     * Constructor. Npte that it is also nescessary to start the updates by calling enableLocationUpdates().
     *
     * @param context          with any Context currently avaialble.
     * @param onLocationListener which will be called, when a new currentLocation is available
     */
    public LocationUtils(@NonNull Context context, @Nullable OnLocationListener onLocationListener)
    {
        // The context is kept for the life of the object and is used to build the client and to
        // start the geocoding service.
        mContext = context;
        this.onLocationListener = onLocationListener;
        // Connecting happens on a later turn of the calling thread's Looper, so new Handler()
        // needs a thread with a Looper, and mGoogleApiClient is still null right after
        // construction.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                connectToGooglePlayServices();
            }
        });
    }

    /**
     * Synchronized on the instance. Each call builds a new client and replaces any earlier one in
     * mGoogleApiClient; the outcome arrives in onConnected or onConnectionFailed.
     */
    private synchronized void connectToGooglePlayServices()
    {
        // Build a GoogleApiClient
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Enable the currentLocation updates.
     */
    public void enableLocationUpdates()
    {
        mStartUpdates = true;
        // If the client is still null, connecting or disconnected (it connects again here), the
        // mStartUpdates flag makes onConnected start the updates instead.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
            startLocationUpdates();
        }
        else if(mGoogleApiClient != null)
        {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Disable the currentLocation updates.
     */
    public void disableLocationUpdates()
    {
        mStartUpdates = false;
        // Updates are removed before disconnecting; stopLocationUpdates logs any exception from
        // the removal instead of throwing it.
        stopLocationUpdates();
        // Disconnecting lets go of the context and callbacks until enableLocationUpdates().
        if(mGoogleApiClient != null)
        {
            mGoogleApiClient.disconnect();
        }
    }

    private void startLocationUpdates()
    {
        LocationRequest locationRequest = new LocationRequest();
        // Asks for a fix about every 10 s (10000 ms) and accepts fixes as often as every 5 s (5000
        // ms) when they are available sooner.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // A missing location permission shows up as a SecurityException. It is only logged, so no
        // listener is told that updates did not start.
        try
        {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
        }
        catch(SecurityException e)
        {
            Log.e(TAG, "security exception: " + e.getLocalizedMessage());
        }
        catch(Exception e)
        {
            Log.e(TAG, "exception: " + e.getLocalizedMessage());
        }
    }

    private void stopLocationUpdates()
    {
        try
        {
            // Uses this as the listener key, matching the registration in startLocationUpdates.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        catch(Exception e)
        {
            Log.e(TAG, "exception: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Each fix starts its own reverse-geocoding service request before the listener hears of
        // the location, so with fixes every 5 to 10 s one address lookup runs per fix.
        if(location != null)
        {
            getAddress(location);
            if(onLocationListener != null)
            {
                onLocationListener.onGetLocation(location);
            }
        }
    }


    @Override
    public void onConnected(Bundle bundle)
    {
        Log.d(TAG, "Google Play Services Connected!");

        // A connection without a prior enableLocationUpdates only logs; no updates are requested.
        if(mStartUpdates)
        {
            startLocationUpdates();
        }
    }


    @Override
    public void onConnectionSuspended(int i)
    {
        // Reported through the same error callback as a failed connection.
        String error = "Google Play Services Connection Suspended!";
        Log.e(TAG, error);
        if(onLocationListener != null)
        {
            onLocationListener.onErrorWhileGettingLocation(error);
        }
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        // Nothing retries here. A later enableLocationUpdates calls connect again, and because
        // mStartUpdates is still set, onConnected then starts the updates.
        String error = "Failed to connect with Google Play Services: "
                + connectionResult.getErrorMessage();
        Log.e(TAG, error);
        if(onLocationListener != null)
        {
            onLocationListener.onErrorWhileGettingLocation(error);
        }
    }

    /**
     * Get the Address for this Location. The address will be returned with onGetAddress(Address address) in callback OnLocationListener.
     *
     * @param location with the Location to get the address
     */
    public void getAddress(@NonNull Location location)
    {
        // Ensure that a Geocoder services is available
        if(!Geocoder.isPresent())
        {
            String error = "No Geocoder available!";
            Log.e(TAG, error);
            if(onLocationListener != null)
            {
                onLocationListener.onErrorWhileGettingLocation(error);
            }
        }
        else
        {
            // The AddressResultReceiver uses new Handler() on the calling thread, so onGetAddress
            // and the "No Address found!" error arrive on that thread's Looper.
            Intent intent = new Intent(mContext, IntentServiceGetLocation.class);
            intent.putExtra(IntentServiceGetLocation.EXTRA_RECEIVER, new AddressResultReceiver(new Handler()));
            intent.putExtra(IntentServiceGetLocation.EXTRA_LOCATION, location);
            intent.putExtra(IntentServiceGetLocation.EXTRA_LOCATION_TYPE, IntentServiceGetLocation.LOCATION_TYPE_LOCATION);
            mContext.startService(intent);
        }
    }

    /**
     * Gets the current position from API.getLocation, then reverse-geocodes it through the
     * ResultReceiver overload with a main-thread receiver. If no Geocoder is present, that
     * overload only logs, so the listener is never called.
     */
    public static void getAddress(@NonNull final Context context, @Nullable final AddressListener listener)
    {

        API.getLocation(context, new API.SingleLocationCallback()
        {
            @Override
            public void onLocation(Location location)
            {
                LocationUtils.getAddress(
                        context,
                        new LatLng(location.getLatitude(), location.getLongitude()),
                        new ResultReceiver(new Handler(Looper.getMainLooper()))
                        {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData)
                            {
                                super.onReceiveResult(resultCode, resultData);
                                if(resultCode == IntentServiceGetLocation.RESULT_SUCCESS)
                                {
                                    // Forward the address sent from the intent service.
                                    Address address = resultData.getParcelable(IntentServiceGetLocation.RESULT_ADDRESS);
                                    if(address != null && listener != null)
                                    {
                                        listener.onGetAddress(address);
                                        return;
                                    }
                                }
                                if(listener != null)
                                {
                                    listener.onError();
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Wraps the listener in a ResultReceiver tied to the main Looper, so onGetAddress and onError
     * run on the main thread whichever thread calls this.
     */
    public static void getAddress(@NonNull Context context, @NonNull LatLng locationFromLatLng, @Nullable final AddressListener listener)
    {
        getAddress(
                context,
                locationFromLatLng,
                new ResultReceiver(new Handler(Looper.getMainLooper()))
                {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData)
                    {
                        super.onReceiveResult(resultCode, resultData);
                        // A failure code, or success without an Address, ends in onError.
                        if(resultCode == IntentServiceGetLocation.RESULT_SUCCESS)
                        {
                            // Forward the address sent from the intent service.
                            Address address = resultData.getParcelable(IntentServiceGetLocation.RESULT_ADDRESS);
                            if(address != null && listener != null)
                            {
                                listener.onGetAddress(address);
                                return;
                            }
                        }
                        if(listener != null)
                        {
                            listener.onError();
                        }
                    }
                }
        );
    }

    /**
     * With no Geocoder this only logs, and the receiver gets no result at all. A null receiver is
     * still passed on, and the service then skips geocoding entirely.
     */
    public static void getAddress(@NonNull Context context, @NonNull LatLng locationFromLatLng, @Nullable ResultReceiver receiver)
    {
        // Ensure that a Geocoder services is available
        if(!Geocoder.isPresent())
        {
            String error = "No Geocoder available!";
            Log.e("LocationUtils", error);
        }
        else
        {
            Intent intent = new Intent(context, IntentServiceGetLocation.class);
            intent.putExtra(IntentServiceGetLocation.EXTRA_RECEIVER, receiver);
            intent.putExtra(IntentServiceGetLocation.EXTRA_LOCATION_LATLNG, locationFromLatLng);
            intent.putExtra(IntentServiceGetLocation.EXTRA_LOCATION_TYPE, IntentServiceGetLocation.LOCATION_TYPE_LATLNG);
            context.startService(intent);
        }
    }

    /**
     * Same flow as getAddress(Location), but it sends the coordinate as a LatLng with
     * LOCATION_TYPE_LATLNG; results reach onLocationListener through AddressResultReceiver.
     */
    public void getAddress(@NonNull LatLng locationFromLatLng)
    {
        // Ensure that a Geocoder services is available
        if(!Geocoder.isPresent())
        {
            String error = "No Geocoder available!";
            Log.e(TAG, error);
            if(onLocationListener != null)
            {
                onLocationListener.onErrorWhileGettingLocation(error);
            }
        }
        else
        {
            Intent intent = new Intent(mContext, IntentServiceGetLocation.class);
            intent.putExtra(IntentServiceGetLocation.EXTRA_RECEIVER, new AddressResultReceiver(new Handler()));
            intent.putExtra(IntentServiceGetLocation.EXTRA_LOCATION_LATLNG, locationFromLatLng);
            intent.putExtra(IntentServiceGetLocation.EXTRA_LOCATION_TYPE, IntentServiceGetLocation.LOCATION_TYPE_LATLNG);
            mContext.startService(intent);
        }
    }

    /**
     * Two hops: the web geocoding request turns the text into a LatLng, and getAddress(LatLng)
     * then reverse-geocodes that point. onGetAddress therefore receives the device Geocoder's
     * address for the point, not the web result.
     */
    public void getAddress(String placeString)
    {
        getLocationObjectFromGoogleApi(placeString, new OnGetLatLngListener()
        {
            @Override
            public void onGetLocation(LatLng latLng)
            {
                getAddress(latLng);
            }

            @Override
            public void onError(String errorMessage)
            {
                Log.e(TAG, "error getting address: " + errorMessage);
                if(onLocationListener != null)
                {
                    onLocationListener.onErrorWhileGettingLocation(errorMessage);
                }
            }
        });
    }

    /**
     * @param addressString       string with the address to get the LatLng obj
     * @param onGetLocationListener onGetLocationListener for result of getting LatLng
     */
    public static void getLatLngFromAddressString(@NonNull String addressString, @Nullable OnGetLatLngListener onGetLocationListener)
    {
        // Public alias of getLocationObjectFromGoogleApi with the same callbacks.
        getLocationObjectFromGoogleApi(addressString, onGetLocationListener);
    }

    /**
     * Show popup window if no location service enabled
     *
     * @param context with the activity
     * @return the shown AlertDialog
     */
    public static AlertDialog showAlertDialogLocationServices(@NonNull final Activity context)
    {
        // The dialog is not cancelable, so back or an outside tap cannot dismiss it; the user
        // either opens the location source settings or finishes the activity.
        return new AlertDialog.Builder(context)
                .setMessage(R.string.alertdialog_no_location_services_message)
                .setPositiveButton(R.string.alertdialog_no_location_servides_go_to_settings, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.dialog_string_close, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                        context.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public static boolean checkLocationPermissions(Context c)
    {
        // Below API 23, permissions are granted at install time, so there is no runtime check to
        // make.
        if(Build.VERSION.SDK_INT < 23)
        {
            return true;
        }
        else
        {
            // Only fine location is checked; a grant of coarse location alone returns false.
            return c.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean checkGPSEnabled(Context context, boolean networkMandatory)
    {
        // A provider query that throws leaves its flag false.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try
        {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch(Exception ex)
        {
        }

        try
        {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        catch(Exception ex)
        {
        }

        // Example: with GPS on and network off, the result is true when networkMandatory is false
        // and false when it is true; with GPS off the result is always false.
        return gps_enabled && (network_enabled || !networkMandatory);
    }

    public static String getAddressString(Address address)
    {
        String address_string = "";
        // getMaxAddressLineIndex() is the index of the last line, not the line count
        for(int i = 0; i <= address.getMaxAddressLineIndex(); i++)
        {
            address_string += address.getAddressLine(i);
            if(i < address.getMaxAddressLineIndex())
            {
                address_string += ", ";
            }
        }
        return address_string;
    }

    public static void getLocationObjectFromGoogleApi(String addressString, final OnGetLatLngListener onGetLatLngListener)
    {
        // The address is URL-encoded in the platform default charset. If encoding throws, the
        // request still goes out with only the base URL, without the address or sensor parameter.
        String urlBase = API.getGoogleApiUrl() + "/maps/api/geocode/json?address=";

        try
        {
            urlBase += URLEncoder.encode(addressString, Charset.defaultCharset().name());
            urlBase += "&sensor=false";
        }
        catch(Exception ex)
        {
            Log.e("Google APIold Request", String.valueOf(ex.getMessage()));
        }

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, urlBase, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Log.d("Google APIold Request", "Response: " + response.toString());
                try
                {
                    // Only status "OK" is parsed. Any other status, or any JSON exception, skips
                    // the return and falls through to onError below.
                    String status = response.getString("status");
                    if(status.equals("OK"))
                    {
                        Log.d("Google APIold Request", "Status OK!");
                        // Only the first result is used; later results are ignored, and an empty
                        // array throws into the catch.
                        JSONObject results = response.getJSONArray("results").getJSONObject(0);
                        Log.d("Google APIold Request", "resultsObj: " + results.toString());
                        JSONObject geometry = results.getJSONObject("geometry");
                        Log.d("Google APIold Request", "geometryObj: " + geometry.toString());
                        JSONObject locationObject = geometry.getJSONObject("location");
                        Log.d("Google APIold Request", "locationObj: " + locationObject.toString());
                        LatLng latLng = new LatLng(
                                locationObject.getDouble("lat"),
                                locationObject.getDouble("lng")
                        );
                        if(onGetLatLngListener != null)
                        {
                            onGetLatLngListener.onGetLocation(latLng);
                        }
                        return;
                    }
                }
                catch(Exception ex)
                {
                    Log.e("Google APIold Request", "JSON Error!" + ex.getMessage());
                }
                if(onGetLatLngListener != null)
                {
                    onGetLatLngListener.onError("Status != OK");
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError e)
            {
                Log.e("Google APIold Request", "Error: " + e.getMessage());
                if(onGetLatLngListener != null)
                {
                    onGetLatLngListener.onError("Status != OK");
                }
            }
        });

        // The app's one shared RequestQueue.
        RequestQueue queue = VolleyHelper.getRequestQueue();
        queue.add(objectRequest);
    }

    /**
     * Requests directions between two coordinates and reports the duration text of the first leg
     * of the first route. Each coordinate is encoded as "lat,lng", for example 48.1,11.5 becomes
     * 48.1%2C11.5. The key is read from the string resource google_directions_api_server_key.
     */
    public static void getEstimatedDistanceFromGoogleApi(LatLng origin, LatLng destination, final GetEstimatedTimeListener callback)
    {
        String urlBase = API.getGoogleApiUrl() + "/maps/api/directions/json?origin=";

        try
        {
            urlBase += URLEncoder.encode(origin.latitude + "," + origin.longitude, Charset.defaultCharset().name());
            urlBase += "&destination=" + URLEncoder.encode(destination.latitude + "," + destination.longitude, Charset.defaultCharset().name());
            urlBase += "&key=" + MSApplication.getAppContext().getResources().getString(R.string.google_directions_api_server_key);
        }
        catch(Exception ex)
        {
            Log.e("Google API Request", String.valueOf(ex.getMessage()));
        }

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, urlBase, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Log.d("Google API Request", "Response: " + response.toString());
                try
                {
                    // If there are no routes or legs, or a field is missing, the exception is only
                    // logged, and the callback receives neither onGetTime nor onError.
                    JSONArray routes = response.getJSONArray("routes");
                    Log.d("Google API Request", "routes: " + routes.toString());
                    JSONArray legs = routes.getJSONObject(0).getJSONArray("legs");
                    Log.d("Google API Request", "legs: " + legs.toString());
                    JSONObject durationObject = legs.getJSONObject(0).getJSONObject("duration");
                    Log.d("Google API Request", "duration: " + durationObject.toString());
                    String duration = durationObject.getString("text");
                    if(callback != null)
                        callback.onGetTime(duration);
                }
                catch(Exception e)
                {
                    Log.e("Google API Request", "JSON Error!");
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError e)
            {
                Log.e("Google API Request", "Error: " + e.getMessage());
                if(callback != null)
                    callback.onError();
            }
        });

        RequestQueue queue = VolleyHelper.getRequestQueue();
        queue.add(objectRequest);
    }

    /**
     * Same as the LatLng overload, except that the destination is free text, encoded as a whole in
     * place of a coordinate pair.
     */
    public static void getEstimatedDistanceFromGoogleApi(LatLng origin, String destinationString, final GetEstimatedTimeListener callback)
    {
        String urlBase = API.getGoogleApiUrl() + "/maps/api/directions/json?origin=";

        try
        {
            urlBase += URLEncoder.encode(origin.latitude + "," + origin.longitude, Charset.defaultCharset().name());
            urlBase += "&destination=" + URLEncoder.encode(destinationString, Charset.defaultCharset().name());
            urlBase += "&key=" + MSApplication.getAppContext().getResources().getString(R.string.google_directions_api_server_key);
        }
        catch(Exception ex)
        {
            Log.e("Google APIold Request", String.valueOf(ex.getMessage()));
        }

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, urlBase, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Log.d("Google APIold Request", "Response: " + response.toString());
                try
                {
                    JSONArray routes = response.getJSONArray("routes");
                    Log.d("Google APIold Request", "routes: " + routes.toString());
                    // Parsing and failure handling match the LatLng overload: only the first leg
                    // of the first route counts.
                    JSONArray legs = routes.getJSONObject(0).getJSONArray("legs");
                    Log.d("Google APIold Request", "legs: " + legs.toString());
                    JSONObject durationObject = legs.getJSONObject(0).getJSONObject("duration");
                    Log.d("Google APIold Request", "duration: " + durationObject.toString());
                    String duration = durationObject.getString("text");
                    if(callback != null)
                        callback.onGetTime(duration);
                }
                catch(Exception e)
                {
                    Log.e("Google APIold Request", "JSON Error!");
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError e)
            {
                Log.e("Google APIold Request", "Error: " + e.getMessage());
                if(callback != null)
                    callback.onError();
            }
        });

        RequestQueue queue = VolleyHelper.getRequestQueue();
        queue.add(objectRequest);
    }

    /**
     * Non-static inner class: it reads the enclosing instance's onLocationListener when a result
     * arrives, not when the request was sent.
     */
    private class AddressResultReceiver extends ResultReceiver
    {
        public AddressResultReceiver(Handler handler)
        {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            // A failure code and a success without an Address both end in the "No Address found!"
            // error.
            if(resultCode == IntentServiceGetLocation.RESULT_SUCCESS)
            {
                // Forward the address sent from the intent service.
                Address address = resultData.getParcelable(IntentServiceGetLocation.RESULT_ADDRESS);
                if(address != null && onLocationListener != null)
                {
                    onLocationListener.onGetAddress(address);
                    return;
                }
            }
            if(onLocationListener != null)
            {
                onLocationListener.onErrorWhileGettingLocation("No Address found!");
            }
        }
    }

}
