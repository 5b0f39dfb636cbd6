/*
 * Wraps an org.json JSONArray so callers can build and read arrays without handling JSONException.
 * Each mutator swallows any exception and returns this for chaining, and each getter returns null,
 * a caller default or a fresh empty container instead of throwing. Constructors never leave the
 * wrapped array null: unparsable text or a null argument becomes an empty array. Java
 * serialization stores the array as its JSON text. EasyJSONObject hands out EasyJSONArray wrappers
 * for nested arrays, and this class does the same for nested objects.
 */
package com.daltalio.manestreemapi.json;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class EasyJSONArray implements Serializable
{
    /**
     * The field is transient because JSONArray is not Serializable. Field initializers do not run
     * on deserialization, so readObject must set it, or every other method would fail on null.
     */
    private transient JSONArray mJSONArray = null;

    /**
     * JSONArray is not Serializable, so an instance is written as its JSON text and read back
     * from it.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        out.writeObject(mJSONArray.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // Parsing goes through the String constructor, so text that fails to parse comes back as
        // an empty array rather than an exception.
        mJSONArray = new EasyJSONArray((String) in.readObject()).toJSONArray();
    }

    public static EasyJSONArray create()
    {
        return new EasyJSONArray();
    }

    public EasyJSONArray()
    {
        mJSONArray = new JSONArray();
    }

    public static EasyJSONArray create(String jsonString)
    {
        return new EasyJSONArray(jsonString);
    }

    public EasyJSONArray(String jsonString)
    {
        try
        {
            mJSONArray = new JSONArray(jsonString);
        }
        catch(Exception e)
        {
            // Any exception while parsing, such as for text like "{}" that is not an array, leaves
            // an empty array.
            mJSONArray = new JSONArray();
        }
    }

    public static EasyJSONArray create(JSONArray jsonArray)
    {
        return new EasyJSONArray(jsonArray);
    }

    public EasyJSONArray(JSONArray jsonArray)
    {
        if(jsonArray != null)
        {
            // The given array is kept by reference, not copied, so later changes through either
            // reference show in both.
            mJSONArray = jsonArray;
        }
        else
        {
            mJSONArray = new JSONArray();
        }
    }

    public EasyJSONArray put(boolean object)
    {
        try
        {
            mJSONArray.put(object);
        }
        catch(Exception e)
        {

        }
        return this;
    }

    public EasyJSONArray put(int object)
    {
        try
        {
            mJSONArray.put(object);
        }
        catch(Exception e)
        {

        }
        return this;
    }

    public EasyJSONArray put(long object)
    {
        try
        {
            mJSONArray.put(object);
        }
        catch(Exception e)
        {

        }
        return this;
    }

    public EasyJSONArray put(double object)
    {
        try
        {
            // org.json rejects NaN and infinite doubles with a JSONException. The exception is
            // swallowed, so nothing is appended and the call still returns this.
            mJSONArray.put(object);
        }
        catch(Exception e)
        {

        }
        return this;
    }

    public EasyJSONArray put(Object object)
    {
        try
        {
            mJSONArray.put(object);
        }
        catch(Exception e)
        {

        }
        return this;
    }

    public EasyJSONArray remove(int index)
    {
        try
        {
            mJSONArray.remove(index);
        }
        catch(Exception e)
        {

        }
        return this;
    }

    public int size()
    {
        return mJSONArray.length();
    }

    public String getString(int index)
    {
        String r = null;
        try
        {
            // Returns null when the index is out of range.
            r = mJSONArray.getString(index);
        }
        catch(Exception e)
        {
        }
        return r;
    }

    public int getInt(int index, int defaultValue)
    {
        // optInt falls back to defaultValue when the index is missing or the element cannot be
        // read as a number, such as "abc". Numeric strings such as "7" are coerced to 7.
        return mJSONArray.optInt(index, defaultValue);
    }

    public long getLong(int index, long defaultValue)
    {
        return mJSONArray.optLong(index, defaultValue);
    }

    public double getDouble(int index, double defaultValue)
    {
        return mJSONArray.optDouble(index, defaultValue);
    }

    public boolean getBoolean(int index, boolean defaultValue)
    {
        return mJSONArray.optBoolean(index, defaultValue);
    }

    public JSONObject getJSONObject(int index)
    {
        JSONObject r;
        try
        {
            r = mJSONArray.getJSONObject(index);
        }
        catch(Exception e)
        {
            // This fallback empty object is not added to the array, so changes to it are lost. An
            // existing nested object is returned as stored, so edits to it do reach this array.
            r = new JSONObject();
        }
        return r;
    }

    public EasyJSONObject getEasyJSONObject(int index)
    {
        // Always yields a wrapper and never null, even for a bad index.
        return new EasyJSONObject(getJSONObject(index));
    }

    public JSONArray getJSONArray(int index)
    {
        JSONArray r;
        try
        {
            r = mJSONArray.getJSONArray(index);
        }
        catch(Exception e)
        {
            r = new JSONArray();
        }
        return r;
    }

    public EasyJSONArray getEasyJSONArray(int index)
    {
        return new EasyJSONArray(getJSONArray(index));
    }

    public JSONArray toJSONArray()
    {
        // Hands out the wrapped array itself, so edits to it change this instance too.
        return mJSONArray;
    }

    @Override
    public String toString()
    {
        return mJSONArray.toString();
    }
}
