package com.daltalio.daltalio.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * ServicesFragment sorts a provider's services with JsonComperator and draws a type header each
 * time the type changes, so every type must come out in one block.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonComperatorTest {

    private static JSONObject service(String name, int type) throws JSONException {
        return new JSONObject().put("name", name).put("type", type);
    }

    @Test
    public void servicesOfOneTypeComeTogetherInTypeOrder() throws JSONException {
        JSONArray jsonArray = new JSONArray()
                .put(service("Massage 60", 3))
                .put(service("Cut", 1))
                .put(service("Manicure", 2))
                .put(service("Blow dry", 1))
                .put(service("Massage 30", 3))
                .put(service("Colour", 1));

        // As ServicesFragment copies and sorts them.
        List<JSONObject> jsonValues = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonValues.add(jsonArray.getJSONObject(i));
        }
        Collections.sort(jsonValues, new JsonComperator());

        List<String> names = new ArrayList<>();
        List<Integer> headers = new ArrayList<>();
        int lastType = -1;
        for (JSONObject jsonObject : jsonValues) {
            names.add(jsonObject.getString("name"));
            if (jsonObject.getInt("type") != lastType) {
                lastType = jsonObject.getInt("type");
                headers.add(lastType);
            }
        }
        // One header per type; within a type the server's order stays.
        assertEquals(java.util.Arrays.asList(1, 2, 3), headers);
        assertEquals(java.util.Arrays.asList("Cut", "Blow dry", "Colour", "Manicure", "Massage 60", "Massage 30"), names);
    }
}
