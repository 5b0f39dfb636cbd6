package com.daltalio.daltalio.api.model;

import com.daltalio.daltalio.api.API;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * API model
 *
 */
public abstract class APIModelBase implements Serializable {

    /**
     * Created at
     */
    private Date createdAt;

    /**
     * Updated at
     */
    private Date updatedAt;

    /**
     * DB ID
     */
    private String Id;


    /**
     * Parses base properties
     *
     * @param obj JSON object
     * @param modelBase Target base object
     * @throws Exception
     */
    protected void parseBase(JSONObject obj, APIModelBase modelBase) throws Exception {


        // Objects carrying "trial_user" skip the timestamps, which then stay null. "_id" is
        // required in every case.
        if(!obj.has("trial_user")) {
            modelBase.createdAt = APIModelBase.parseISODate(API.getJSONStringSafe(obj, "created_at", true));
            modelBase.updatedAt = APIModelBase.parseISODate(API.getJSONStringSafe(obj, "updated_at", true));
        }
        modelBase.Id = API.getJSONStringSafe(obj, "_id", true);
    }

    /**
     * Created at date
     *
     * @return Created at date
     */
    public final Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Updated at date
     *
     * @return Updated at date
     */
    public final Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Object ID
     *
     * @return Object ID
     */
    public final String getId() {
        return Id;
    }

    /**
     * Parses ISO date
     *
     * @param textDate ISO Date
     * @return Parsed date
     */
    public static Date parseISODate(String textDate)
    {
        // If parsing fails, the current time is returned instead of null.
        Date date = new Date();
        try {
            // SimpleDateFormat's Z pattern takes only numeric offsets, so a trailing "Z" becomes
            // "+0000". For example, "...:05.123Z" is parsed as "...:05.123+0000". Milliseconds are
            // required, and textDate must not be null.
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(textDate.replaceAll("Z$", "+0000"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
