/*
 * Represents a conversation between a user and a provider, together with its latest message; it is
 * valid only when all three nested objects parse.
 */
package com.daltalio.daltalio.api.model;

import android.util.Log;

import com.daltalio.daltalio.api.API;

import org.json.JSONObject;

public class Conversation extends APIModelBase{

    private Provider provider;
    private User user;
    private ChatMessage last_message;

    protected Boolean is_valid = true;

    public Conversation(JSONObject obj) {
        try
        {
            super.parseBase(obj, this);

            this.provider = new Provider(API.getJSONObjectSafe(obj, "provider", true));
            // Validity starts from the provider's flag and can only be lowered afterwards by the
            // user and latest-message checks, so all three must be valid for the conversation to
            // be valid.
            this.is_valid = this.provider.isValid();

            this.user = new User(API.getJSONObjectSafe(obj, "user", true));
            if(!this.user.isValid())
                this.is_valid = false;

            // The last message is read from the latest_message field; it is required, so its
            // absence throws and is handled by the catch.
            this.last_message = new ChatMessage(API.getJSONObjectSafe(obj, "latest_message", true));
            if (!this.last_message.isValid())
                this.is_valid = false;


        }catch(Exception ex){
            is_valid = false;
            Log.e("Obj parse error", "Error while parsing object of type Conversation:" + ex.getMessage());
        }
    }

    public Boolean isValid()
    {
        return this.is_valid;
    }

    public User getUser() {
        return user;
    }

    public Provider getProvider() {
        return provider;
    }

    public ChatMessage getLast_message() {
        return last_message;
    }
}
