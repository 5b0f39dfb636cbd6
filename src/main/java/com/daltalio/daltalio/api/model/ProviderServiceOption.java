/*
 * Parses a service option JSON object with a name, description, duration flag, availability and a
 * nested ProviderServiceType. Unlike the optional option in ProviderService, the nested type here
 * is read unconditionally. The option is valid only when every read succeeds and the type reports
 * itself valid.
 */
package com.daltalio.daltalio.api.model;

import android.util.Log;

import com.daltalio.daltalio.api.API;

import org.json.JSONObject;

public class ProviderServiceOption extends APIModelBase {
    protected Boolean is_valid = true;
    private String name;
    private String service_description;
    private Boolean temp_duration;
    private Boolean available;
    private ProviderServiceType provider_service_type;

    public ProviderServiceOption(JSONObject object) {
        try {
            super.parseBase(object, this);
            name = API.getJSONStringSafe(object, "name", true);
            service_description = API.getJSONStringSafe(object, "service_description", false);
            temp_duration = API.getJSONBooleanSafe(object, "temp_duration", false);
            available = API.getJSONBooleanSafe(object, "available", true);
            // There is no has check, so how a missing "provider_service_type" is handled rests on
            // getJSONObjectSafe; any exception from it or from the ProviderServiceType constructor
            // ends in the catch below.
            provider_service_type = new ProviderServiceType(API.getJSONObjectSafe(object, "provider_service_type", true));
            if(!provider_service_type.isValid())
                is_valid = false;
        } catch (Exception ex) {
            is_valid = false;
            Log.e("Obj parse error", "Error while parsing object of type ProviderServiceOption:" + ex.getMessage());
        }
    }

    public Boolean isValid() {
        return is_valid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getService_description() {
        return service_description;
    }

    public void setService_description(String service_description) {
        this.service_description = service_description;
    }

    public Boolean getAvailable() {
        return available;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    public Boolean getTemp_duration() {
        return temp_duration;
    }

    public void setTemp_duration(Boolean temp_duration) {
        this.temp_duration = temp_duration;
    }

    public ProviderServiceType getProvider_service_type() {
        return provider_service_type;
    }

    public void setProvider_service_type(ProviderServiceType provider_service_type) {
        this.provider_service_type = provider_service_type;
    }

    /**
     * Returns the name alone, which is null if parsing failed before the name was read.
     */
    @Override
    public String toString() {
        return name;
    }
}
