package com.daltalio.daltalio.api.model;

import android.util.Log;

import com.daltalio.daltalio.api.API;

import org.json.JSONObject;

/**
 * Service type (haircut, nails, massage...) parsed from JSON: its name, its int type, the emoji
 * that marks its providers on the map and the URL of its header image.
 */
public class ProviderServiceType extends APIModelBase {
    protected Boolean is_valid = true;
    private String name;
    private Integer type;
    private String emoji;
    private String image;

    public ProviderServiceType(JSONObject object) {
        try {
            super.parseBase(object, this);
            name = API.getJSONStringSafe(object, "name", false);
            type = API.getJSONIntegerSafe(object, "type", false);
            emoji = API.getJSONStringSafe(object, "emoji", false);
            image = API.getJSONStringSafe(object, "image", false);
        } catch (Exception ex) {
            is_valid = false;
            Log.e("Obj parse error", "Error while parsing object of type ProviderServiceType:" + ex.getMessage());
        }
    }

    public Boolean isValid() {
        return is_valid;
    }

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public String getEmoji() {
        return emoji;
    }

    public String getImage() {
        return image;
    }
}
