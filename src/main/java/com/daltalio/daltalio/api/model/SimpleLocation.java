/*
 * Holds a latitude and longitude pair built from raw numbers, an Android Location or a JSON
 * object, and converts back to JSON or a Maps LatLng. Only the JSON constructor can clear valid.
 */
package com.daltalio.daltalio.api.model;

import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.daltalio.manestreemapi.json.EasyJSONObject;

import java.io.Serializable;

import org.json.JSONObject;

public class SimpleLocation implements Serializable {

    private boolean valid = true;
    private double latitude;
    private double longitude;

    public SimpleLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
    public SimpleLocation(@NonNull Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    /**
     * Any exception, including one from a null argument, clears valid; the doubles default to 0.0,
     * so if "latitude" reads but "longitude" fails, the object keeps that latitude with longitude
     * 0.0.
     */
    public SimpleLocation(JSONObject jsonObject) {
        try {
            latitude = jsonObject.getDouble("latitude");
            longitude = jsonObject.getDouble("longitude");
        } catch (Exception ex) {
            valid = false;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Writes the same keys the JSON constructor reads, so its output can be fed back into that
     * constructor.
     */
    public JSONObject toJSONObject() {
        return EasyJSONObject.createObject().put("latitude", latitude).put("longitude", longitude).toJSONObject();
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }
}
