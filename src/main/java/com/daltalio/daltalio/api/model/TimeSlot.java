/*
 * Parses a time slot JSON object into start and end dates, start and end weekdays and a recurring
 * flag. The date strings are converted by parseISODate. Any failure clears is_valid and leaves the
 * remaining fields null, and Provider drops such slots and marks itself invalid.
 */
package com.daltalio.daltalio.api.model;

import android.util.Log;

import com.daltalio.daltalio.api.API;

import java.util.Date;

import org.json.JSONObject;

public class TimeSlot extends APIModelBase {
    protected Boolean is_valid = true;
    private Date start_date;
    private Date end_date;
    private Integer start_weekday;
    private Integer end_weekday;
    private Boolean recurring;

    public TimeSlot(JSONObject object) {
        try {
            super.parseBase(object, this);
            // Dates are read first, so an unparsable start_date leaves every later field, weekdays
            // included, null.
            start_date = parseISODate(API.getJSONStringSafe(object, "start_date", true));
            end_date = parseISODate(API.getJSONStringSafe(object, "end_date", true));
            start_weekday = API.getJSONIntegerSafe(object, "start_weekday", true);
            end_weekday = API.getJSONIntegerSafe(object, "end_weekday", true);
            recurring = API.getJSONBooleanSafe(object, "recurring", true);
        } catch (Exception ex) {
            is_valid = false;
            Log.e("Obj parse error", "Error while parsing object of type TimeSlot:" + ex.getMessage());
        }
    }

    public Boolean isValid() {
        return is_valid;
    }


    public Boolean getRecurring() {
        return recurring;
    }

    public Integer getStart_weekday() {
        return start_weekday;
    }

    public Integer getEnd_weekday() {
        return end_weekday;
    }

    public Date getStart_date() {
        return start_date;
    }

    public Date getEnd_date() {
        return end_date;
    }
}
