/*
 * Wraps an org.json JSONObject so callers can build and read objects by key without handling
 * JSONException. Mutators swallow any exception and return this for chaining. getString returns
 * null on failure, the numeric and boolean getters return the caller's default, and the container
 * getters return a fresh empty object or array. Constructors never leave the wrapped object null,
 * and Java serialization stores it as JSON text. Nested values move between this class and
 * EasyJSONArray through getEasyJSONObject and getEasyJSONArray, which wrap the stored child, so
 * edits reach the parent.
 */
package com.daltalio.manestreemapi.json;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class EasyJSONObject implements Serializable
{
    /**
     * The field is transient because JSONObject is not Serializable. Field initializers do not run
     * on deserialization, so readObject must set it, or every other method would fail on null.
     */
    private transient JSONObject mJsonObject = null;

    /**
     * JSONObject is not Serializable, so an instance is written as its JSON text and read back
     * from it.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        out.writeObject(mJsonObject.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // Parsing through the String constructor turns unreadable text into an empty object
        // instead of an exception.
        mJsonObject = new EasyJSONObject((String) in.readObject()).toJSONObject();
    }

    public static EasyJSONObject createObject()
    {
        return new EasyJSONObject();
    }

    public EasyJSONObject()
    {
        mJsonObject = new JSONObject();
    }

    public static EasyJSONObject createObject(String jsonString)
    {
        return new EasyJSONObject(jsonString);
    }

    public EasyJSONObject(String jsonString)
    {
        try
        {
            mJsonObject = new JSONObject(jsonString);
        }
        catch(Exception e)
        {
            // Any exception while parsing, such as for text like "[1]" that is not an object,
            // leaves an empty object.
            mJsonObject = new JSONObject();
        }
    }

    public static EasyJSONObject createObject(JSONObject jsonObject)
    {
        return new EasyJSONObject(jsonObject);
    }

    public EasyJSONObject(JSONObject jsonObject)
    {
        if(jsonObject != null)
        {
            // The given object is kept by reference, not copied, so later changes through either
            // reference show in both.
            this.mJsonObject = jsonObject;
        }
        else
        {
            this.mJsonObject = new JSONObject();
        }
    }

    public EasyJSONObject put(String key, boolean object)
    {
        try
        {
            mJsonObject.put(key, object);
        }
        catch(Exception e)
        {

        }
        return this;
    }

    public EasyJSONObject put(String key, double object)
    {
        try
        {
            // org.json throws for NaN or infinite values. The exception is swallowed here, so the
            // key keeps whatever value it held before.
            mJsonObject.put(key, object);
        }
        catch(Exception e)
        {

        }
        return this;
    }

    public EasyJSONObject put(String key, int object)
    {
        try
        {
            mJsonObject.put(key, object);
        }
        catch(Exception e)
        {

        }
        return this;
    }

    public EasyJSONObject put(String key, long object)
    {
        try
        {
            mJsonObject.put(key, object);
        }
        catch(Exception e)
        {

        }
        return this;
    }

    public EasyJSONObject put(String key, Object object)
    {
        try
        {
            // In org.json, putting a null value removes the key, so put(key, null) acts like
            // remove(key).
            mJsonObject.put(key, object);
        }
        catch(Exception e)
        {

        }
        return this;
    }

    public boolean has(String key)
    {
        return mJsonObject.has(key);
    }

    public EasyJSONObject remove(String key)
    {
        try
        {
            mJsonObject.remove(key);
        }
        catch(Exception e)
        {

        }
        return this;
    }

    public String getString(String key)
    {
        String r = null;
        try
        {
            // Returns null when the key is missing.
            r = mJsonObject.getString(key);
        }
        catch(Exception e)
        {
        }
        return r;
    }

    public int getInt(String key, int defaultValue)
    {
        int r = defaultValue;
        try
        {
            // getInt coerces numeric strings and truncates doubles, so "7" and 7.9 both give 7. A
            // missing key or text like "abc" leaves defaultValue.
            r = mJsonObject.getInt(key);
        }
        catch(Exception e)
        {
        }
        return r;
    }

    public long getLong(String key, long defaultValue)
    {
        long r = defaultValue;
        try
        {
            r = mJsonObject.getLong(key);
        }
        catch(Exception e)
        {
        }
        return r;
    }

    public double getDouble(String key, double defaultValue)
    {
        double r = defaultValue;
        try
        {
            r = mJsonObject.getDouble(key);
        }
        catch(Exception e)
        {
        }
        return r;
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        boolean r = defaultValue;
        try
        {
            // Only true, false or the strings "true" and "false" in any case convert. Anything
            // else, such as 1, leaves defaultValue.
            r = mJsonObject.getBoolean(key);
        }
        catch(Exception e)
        {
        }
        return r;
    }

    public JSONObject getJSONObject(String key)
    {
        JSONObject r;
        try
        {
            r = mJsonObject.getJSONObject(key);
        }
        catch(Exception e)
        {
            // This empty fallback is detached from this object, so filling it does not add the
            // key.
            r = new JSONObject();
        }
        return r;
    }

    public EasyJSONObject getEasyJSONObject(String key)
    {
        return new EasyJSONObject(getJSONObject(key));
    }

    public JSONArray getJSONArray(String key)
    {
        JSONArray r;
        try
        {
            r = mJsonObject.getJSONArray(key);
        }
        catch(Exception e)
        {
            r = new JSONArray();
        }
        return r;
    }

    public EasyJSONArray getEasyJSONArray(String key)
    {
        // Always returns a wrapper, never null; a missing key or a non-array value gives an empty
        // one.
        return new EasyJSONArray(getJSONArray(key));
    }

    public JSONObject toJSONObject()
    {
        // Returns the wrapped object itself, so changes made through it affect this wrapper.
        return mJsonObject;
    }

    @Override
    public String toString()
    {
        return mJsonObject.toString();
    }
}
