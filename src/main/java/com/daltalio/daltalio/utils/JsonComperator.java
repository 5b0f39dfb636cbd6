package com.daltalio.daltalio.utils;

import org.json.JSONObject;

import java.util.Comparator;

/**
 * Orders JSON objects by their int "type", so objects of one type come next to each other. An
 * object without a type counts as type 0.
 */
public class JsonComperator implements Comparator<JSONObject> {

    @Override
    public int compare(JSONObject a, JSONObject b) {
        int typeA = a.optInt("type");
        int typeB = b.optInt("type");
        return typeA < typeB ? -1 : (typeA == typeB ? 0 : 1);
    }
}
