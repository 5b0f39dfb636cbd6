/*
 * Gives the model classes tolerant JSON getters and gives callers a one-shot device location and a
 * travel-time estimate. Each typed getter has a two-argument form that treats the field as
 * optional and a three-argument form where required=true rethrows the org.json failure. Location
 * requests check the fine-location grant and ask LocationManager for a single fix delivered on the
 * main looper. That fix is either handed over directly or passed to the Directions request. The
 * Directions request goes through the Volley queue and reports only the first route's first-leg
 * duration text; failures are logged and the listener is not called.
 */
package com.daltalio.daltalio.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.daltalio.utils.VolleyHelper;

import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

public class API {

    /**
     * Used by every two-argument getter below, so a missing or mistyped field yields the type's
     * fallback value instead of an exception.
     */
    private static final Boolean REQUIRED_DEFAULT = false;

    /**
     * Receives the duration.text string of the first leg of the first route, and only when the
     * whole response path parses.
     */
    public interface GetEstimatedTimeListener {
        void onGetTime(String time);
    }

    /**
     * Receives the single fix from getLocation; it runs on the main thread because the update is
     * tied to the main looper.
     */
    public interface SingleLocationCallback {
        void onLocation(Location location);
    }

    /**
     * Base of Google's web services (geocoding, directions). The system property google.api.url,
     * when set, points them elsewhere.
     */
    public static String getGoogleApiUrl() {
        return System.getProperty("google.api.url", "https://maps.googleapis.com");
    }

    //---------------------- Helper functions

    public static String getJSONStringSafe(JSONObject obj, String name) throws Exception
    {
        return API.getJSONStringSafe(obj, name, REQUIRED_DEFAULT);
    }

    /**
     * Returns null when the field is absent or unreadable and required is false. With required
     * true, the org.json exception is rethrown, which the model constructors catch to mark
     * themselves invalid.
     */
    public static String getJSONStringSafe(JSONObject obj, String name, Boolean required) throws Exception
    {
        String value = null;

        try{
            value = obj.getString(name);
        }catch(Exception ex)
        {
            if(required)
                throw ex;
        }

        return value;
    }

    public static boolean getJSONBooleanSafe(JSONObject obj, String name) throws Exception
    {
        return API.getJSONBooleanSafe(obj, name, REQUIRED_DEFAULT);
    }

    /**
     * The fallback is false, so a caller cannot tell a missing field from an explicit false unless
     * it passes required=true.
     */
    public static boolean getJSONBooleanSafe(JSONObject obj, String name, Boolean required) throws Exception
    {
        boolean value = false;

        try{
            value = obj.getBoolean(name);
        }catch(Exception ex)
        {
            if(required)
                throw ex;
        }

        return value;
    }

    public static int getJSONIntegerSafe(JSONObject obj, String name) throws Exception
    {
        return API.getJSONIntegerSafe(obj, name, REQUIRED_DEFAULT);
    }

    /**
     * The fallback is 0; org.json converts numeric values, so 3.7 comes back as 3 instead of
     * failing.
     */
    public static int getJSONIntegerSafe(JSONObject obj, String name, Boolean required) throws Exception
    {
        int value = 0;

        try{
            value = obj.getInt(name);
        }catch(Exception ex)
        {
            if(required)
                throw ex;
        }

        return value;
    }

    public static double getJSONDoubleSafe(JSONObject obj, String name) throws Exception
    {
        return API.getJSONDoubleSafe(obj, name, REQUIRED_DEFAULT);
    }

    public static double getJSONDoubleSafe(JSONObject obj, String name, Boolean required) throws Exception
    {
        // The float literal widens to 0.0, the value returned for a missing optional field.
        double value = 0.0f;

        try{
            value = obj.getDouble(name);
        }catch(Exception ex)
        {
            if(required)
                throw ex;
        }

        return value;
    }

    public static JSONObject getJSONObjectSafe(JSONObject obj, String name) throws Exception
    {
        return API.getJSONObjectSafe(obj, name, REQUIRED_DEFAULT);
    }

    public static JSONObject getJSONObjectSafe(JSONObject obj, String name, Boolean required) throws Exception
    {
        // Pre-filled with an empty object, so a missing optional field gives a non-null JSONObject
        // that nested model constructors parse instead of receiving null.
        JSONObject value = new JSONObject();

        try{
            value = obj.getJSONObject(name);
        }catch(Exception ex)
        {
            if(required)
                throw ex;
        }

        return value;
    }

    public static JSONArray getJSONArraySafe(JSONObject obj, String name) throws Exception
    {
        return API.getJSONArraySafe(obj, name, REQUIRED_DEFAULT);
    }

    public static JSONArray getJSONArraySafe(JSONObject obj, String name, Boolean required) throws Exception
    {
        // An empty array is returned for a missing optional field, so loops over the result run
        // zero times.
        JSONArray value = new JSONArray();

        try{
            value = obj.getJSONArray(name);
        }catch(Exception ex)
        {
            if(required)
                throw ex;
        }

        return value;
    }

    //---------------------- Google Api (directions) part

    @SuppressWarnings("MissingPermission")
    public static void getEstimatedDistanceFromGoogleApi(@NonNull Context context, @NonNull final String destLocation, final GetEstimatedTimeListener callback){

        // Without the fine-location grant the method returns quietly and the listener is never
        // called, so callers must not wait on it.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Log.e("Google API", "permission not granted");
            return;
        }

        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        try
        {
            // Only accuracy is constrained, to fine; altitude, bearing, speed, cost and power are
            // left open so any fine provider can serve the request.
            Criteria criteria = new Criteria();
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(false);
            criteria.setSpeedRequired(false);
            criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
            criteria.setAccuracy(Criteria.ACCURACY_FINE);

            // requestSingleUpdate delivers one fix and then drops the listener. Passing the main
            // looper makes onLocationChanged run on the UI thread even when this method is called
            // from another thread.
            lm.requestSingleUpdate(criteria, new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    // Forwards the fix to the Location overload, which performs the network
                    // request; the other three callbacks do nothing, so a provider being disabled
                    // is not reported.
                    getEstimatedDistanceFromGoogleApi(location, destLocation, callback);
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            }, Looper.getMainLooper());
        }
        catch(Exception ex){
            // Any exception from the manager, such as a SecurityException, is only logged and
            // callback is not invoked.
            Log.e("Google API", "unable to get location: "+ ex.getLocalizedMessage());
        }
    }

    /**
     * Builds a Directions query from the given position to a text or coordinate destination. On
     * success it passes the duration text to callback.
     */
    public static void getEstimatedDistanceFromGoogleApi(@NonNull Location currentLocation, @NonNull String destLocation, final GetEstimatedTimeListener callback){

        String urlRequest = getGoogleApiUrl() + "/maps/api/directions/json?origin=";
        try {
            // The origin is formatted as latitude,longitude and encoded with the platform default
            // charset; for 45.5 and -73.6 the parameter becomes 45.5%2C-73.6.
            urlRequest += URLEncoder.encode(currentLocation.getLatitude() + "," + currentLocation.getLongitude(), Charset.defaultCharset().name());
            urlRequest += "&destination=" + URLEncoder.encode(destLocation, Charset.defaultCharset().name());
            // The key is read from a string resource through the application context, which is why
            // this overload needs no Context argument.
            urlRequest += "&key=" + MSApplication.getAppContext().getResources().getString(R.string.google_directions_api_server_key);
        }
        catch (Exception ex){
            Log.e("Google APIold Request", String.valueOf(ex.getMessage()));
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlRequest,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Google APIold Request", "Response: " + response.toString());
                        try {
                            // Walks routes[0].legs[0].duration.text. An empty routes array makes
                            // getJSONObject throw and lands in the catch, so the callback is
                            // skipped.
                            JSONArray routes = response.getJSONArray("routes");
                            Log.d("Google APIold Request", "routes: " + routes.toString());
                            JSONArray legs = routes.getJSONObject(0).getJSONArray("legs");
                            Log.d("Google APIold Request", "legs: " + legs.toString());
                            JSONObject duration = legs.getJSONObject(0).getJSONObject("duration");
                            Log.d("Google APIold Request", "duration: " + duration.toString());
                            String text = duration.getString("text");

                            // callback may be null, in which case the request only logs its
                            // response.
                            if(callback != null){
                                callback.onGetTime(text);
                            }

                        }
                        catch (Exception ex)
                        {
                            Log.e("Google APIold Request", "JSON Error!");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged; the listener receives nothing here
                // either.
                Log.e("Google APIold Request", "Error: " + error.getMessage());
            }
        });
        // The app's one shared request queue.
        VolleyHelper.getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Uses the same permission check and single-update request as the Context overload of
     * getEstimatedDistanceFromGoogleApi, but returns the fix as it is.
     */
    public static void getLocation(@NonNull Context context, final SingleLocationCallback callback){

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Log.e("Location", "permission not granted");
            return;
        }

        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        try
        {
            Criteria criteria = new Criteria();
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(false);
            criteria.setSpeedRequired(false);
            criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
            criteria.setAccuracy(Criteria.ACCURACY_FINE);

            lm.requestSingleUpdate(criteria, new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    if(callback != null){
                        callback.onLocation(location);
                    }
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            }, Looper.getMainLooper());
        }
        catch(Exception ex){
            Log.e("Location", "unable to get location: "+ ex.getLocalizedMessage());
        }
    }
}
