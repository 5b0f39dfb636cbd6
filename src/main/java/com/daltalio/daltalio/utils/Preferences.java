/*
 * Static wrappers around the app's default SharedPreferences, plus the current user kept there as
 * JSON text and a static provider field. Every setter writes through commit, so the value is saved
 * when the call returns. Each getter supplies a fixed default when the key is absent.
 * getCurrentUser parses the stored JSON and removes it when it cannot be read, and setCurrentUser
 * and setLogout write or remove the same key.
 */
package com.daltalio.daltalio.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.api.model.User;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.manestreemapi.api.SessionCache;

import org.json.JSONObject;

public class Preferences {

    /**
     * Static and held in memory only. Nothing in this class reads or writes it, and it is not
     * saved to preferences.
     */
    public static Provider currentProvider = null;

    /**
     String Preference Methods
     **/

    public static void setStringPreference(String key, String value, Context context){
        // A null value removes the key instead of storing null, so a later getStringPreference
        // returns the empty-string default.
        if(value == null){
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
        }else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
        }
    }

    /**
     * Pairs keys and values by index and commits each pair separately. value must be at least as
     * long as key, and extra values are ignored.
     */
    public static void setStringPreference(String[] key, String[] value, Context context){
        for (int i = 0; i < key.length; i++) {
            if(value[i] == null){
                PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key[i]).commit();
            }else {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key[i], value[i]).commit();
            }
        }
    }

    public static String getStringPreference(String key, Context context){
        // An absent key yields the empty string, never null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    /**
     Int Preference Methods
     **/

    public static void setIntPreference(String key, int value, Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static int getIntPreference(String key, Context context){
        // An absent key yields 0, which cannot be told apart from a stored 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    /**
     Double Preference Methods
     **/

    public static void setDoublePreference(String key, double value, Context context){
        // Stored as a float, so precision is lost: 0.1 comes back as about 0.10000000149011612
        // from getDoublePreference.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, (float) value).commit();
    }

    public static double getDoublePreference(String key, Context context, double defValue){
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, (float) defValue);
    }

    /**
     Boolean Preference Methods
     **/

    public static void setBooleanPreference(String key, boolean value, Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanPreference(String key, Context context){
        return getBooleanPreference(key, context, false);
    }

    public static boolean getBooleanPreference(String key, Context context, boolean defaultValue){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     Clear all user data (Preferences only)
     **/

    public static void clearPreferences(){
        // Uses the application context, so it needs no context from the caller. It also removes
        // the stored current user, along with every other key.
        PreferenceManager.getDefaultSharedPreferences(MSApplication.getAppContext()).edit().clear().commit();
    }

    /**
     Current session token
     **/

    public static String getCurrentSessionToken(@NonNull Context context) {
        // The session token is kept by the API library's SessionCache, not in these preferences.
        return SessionCache.getAuthToken(context);
    }

    /**
     Current user
     **/

    public static void setCurrentUser(@NonNull Context context, @Nullable JSONObject user) {
        if(user == null){
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove("pref.currentUser").commit();
        }else {
            setStringPreference("pref.currentUser", user.toString(), context);
        }
    }

    /**
     * Returns null when nothing valid is stored. Text that cannot be parsed, or that makes User
     * throw, is removed so later calls do not retry it. A parsed but invalid user also gives null
     * but is left in place.
     */
    public static User getCurrentUser(@NonNull Context context) {
        try {
            User user = new User(new JSONObject(getStringPreference("pref.currentUser", context)));
            if(user.isValid()) {
                return user;
            }
        }catch (Exception e) {
            // Remove invalid user stored
            setCurrentUser(context, null);
        }
        return null;
    }

    /**
     * Only the stored current user is removed. Nothing else in these preferences is cleared.
     */
    public static void setLogout(@NonNull Context context) {
        // Clearing user objects
        setCurrentUser(context, null);
    }
}
