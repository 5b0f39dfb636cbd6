/*
 * Holds one chat message parsed from JSON, with its text, the sender flag and the user and
 * provider it belongs to.
 */
package com.daltalio.daltalio.api.model;

import android.util.Log;

import com.daltalio.daltalio.api.API;

import org.json.JSONObject;

public class ChatMessage extends APIModelBase {

    private String text;
    private Boolean sent_by_user;
    protected Boolean is_valid = true;

    private User user;
    private Provider provider;

    public ChatMessage(JSONObject obj) {

        try
        {
            super.parseBase(obj, this);

            // Text and sent_by_user are required, so if either is missing the catch sets is_valid
            // to false.
            this.text = API.getJSONStringSafe(obj, "text", true);
            this.sent_by_user = API.getJSONBooleanSafe(obj, "sent_by_user", true);

            // User and provider are optional: a missing one yields a model built from an empty
            // object, and their validity does not affect this message's.
            this.user = new User(API.getJSONObjectSafe(obj, "user"));
            this.provider = new Provider(API.getJSONObjectSafe(obj, "provider"));

        }catch(Exception ex){
            is_valid = false;
            Log.e("Obj parse error", "Error while parsing object of type ChatMessage:" + ex.getMessage());
        }
    }

    public Boolean isValid()
    {
        return this.is_valid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean getSent_by_user() {
        return sent_by_user;
    }

    public void setSent_by_user(Boolean sent_by_user) {
        this.sent_by_user = sent_by_user;
    }

    public User getUser() {
        return user;
    }

    public Provider getProvider() {
        return provider;
    }
}
