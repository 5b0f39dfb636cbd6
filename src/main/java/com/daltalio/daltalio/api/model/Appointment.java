/*
 * Extends an order with start and end times parsed from ISO-8601 strings; the Order constructor
 * runs first and fills the shared fields and the validity flag.
 */
package com.daltalio.daltalio.api.model;

import android.util.Log;

import com.daltalio.daltalio.api.API;

import java.util.Date;

import org.json.JSONObject;

public class Appointment extends Order {

    private Date start_date;
    private Date end_date;

    public Appointment(JSONObject obj) {
        super(obj);

        try {

            super.parseBase(obj, this);

            // Both dates are required, so a missing one throws and marks the appointment invalid.
            // parseISODate itself falls back to the current time when a string is present but
            // malformed.
            this.start_date = parseISODate(API.getJSONStringSafe(obj, "start_date", true));
            this.end_date = parseISODate(API.getJSONStringSafe(obj, "end_date", true));

        }catch(Exception ex)
        {
            is_valid = false;
            Log.e("Obj parse error", "Error while parsing object of type Appointment:" + ex.getMessage());
        }
    }

    @Override
    public Boolean isValid()
    {
        return is_valid;
    }

    public Date getStart_date() {
        return start_date;
    }

    public void setStart_date(Date start_date) {
        this.start_date = start_date;
    }

    public Date getEnd_date() {
        return end_date;
    }

    public void setEnd_date(Date end_date) {
        this.end_date = end_date;
    }
}
