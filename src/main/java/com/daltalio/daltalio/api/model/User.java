/*
 * Parses a user JSON object in one of two shapes. When "trial_user" is present, only the base
 * fields and the trial flag are read. Otherwise the profile fields and a list of favourite
 * providers are read, and each favourite is parsed as a full Provider. Any exception clears
 * is_valid; an invalid favourite also clears it while the valid ones are still kept.
 */
package com.daltalio.daltalio.api.model;

import android.util.Log;

import com.daltalio.daltalio.api.API;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class User extends APIModelBase {
    protected Boolean is_valid = true;
    private String email;
    private String gender;
    private String last_name;
    private String first_name;
    private String username;
    private String profile_pic_thumbnail;
    private String profile_pic;
    /**
     * Primitive, so it reads false for every response without "trial_user", since that branch
     * never sets it.
     */
    private boolean trialUser;
    private ArrayList<Provider> favorite_providers;

    public User(JSONObject object) {
        try {
            // The key's presence picks the branch whatever its value, so {"trial_user": false,
            // "email": ...} still skips email and leaves favorite_providers null rather than
            // empty.
            if (object.has("trial_user")) {
                super.parseBase(object, this);
                trialUser = API.getJSONBooleanSafe(object, "trial_user", false);
                is_valid = true;
            } else {
                super.parseBase(object, this);
                email = API.getJSONStringSafe(object, "email", true);
                gender = API.getJSONStringSafe(object, "gender", false);
                last_name = API.getJSONStringSafe(object, "last_name", false);
                first_name = API.getJSONStringSafe(object, "first_name", false);
                username = API.getJSONStringSafe(object, "username", true);
                profile_pic_thumbnail = API.getJSONStringSafe(object, "profile_pic_thumbnail", false);
                profile_pic = API.getJSONStringSafe(object, "profile_pic", false);
                // In this branch the list exists even without the key, so callers get an empty
                // list; only the trial branch leaves it null.
                favorite_providers = new ArrayList<Provider>();
                if (object.has("favorite_providers")) {
                    JSONArray favorites = API.getJSONArraySafe(object, "favorite_providers", false);
                    for (int i = 0; i < favorites.length(); i++) {
                        // Each Provider catches its own errors, so one bad favourite does not end
                        // the loop: with favourites A, bad B and C the list holds A and C and
                        // isValid returns false. A non-object element, though, throws from
                        // getJSONObject and ends the whole parse.
                        Provider p = new Provider(favorites.getJSONObject(i));
                        if (p.isValid())
                            favorite_providers.add(p);
                        else
                            is_valid = false;
                    }
                }
            }
        } catch (Exception ex) {
            is_valid = false;
            Log.e("Obj parse error", "Error while parsing object of type User:" + ex.getMessage());
        }
    }

    public Boolean isValid() {
        return is_valid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfile_pic_thumbnail() {
        return profile_pic_thumbnail;
    }

    public void setProfile_pic_thumbnail(String profile_pic_thumbnail) {
        this.profile_pic_thumbnail = profile_pic_thumbnail;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public ArrayList<Provider> getFavorite_providers() {
        return favorite_providers;
    }

    public void setFavorite_providers(ArrayList<Provider> favorite_providers) {
        this.favorite_providers = favorite_providers;
    }

    public void setTrialUser(boolean trialUser) {
        this.trialUser = trialUser;
    }

    public boolean isTrialUser() {
        return trialUser;
    }
}
