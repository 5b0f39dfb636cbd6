/*
 * Parses a provider service JSON object into name, type, duration, availability and price, plus an
 * optional nested ProviderServiceOption. Any exception clears is_valid; otherwise validity follows
 * the nested option. A present but invalid option makes the service invalid. An absent option
 * leaves the field null and the service valid.
 */
package com.daltalio.daltalio.api.model;

import android.util.Log;

import com.daltalio.daltalio.api.API;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProviderService extends APIModelBase {
    protected Boolean is_valid = true;
    private String name;
    private Integer type;
    private Integer duration;
    private Boolean available;
    private Double price;
    private ProviderServiceOption provider_service_option;

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public Integer getDuration() {
        return duration;
    }

    public Double getPrice() {
        return price;
    }

    public Boolean getAvailable() {
        return available;
    }

    public ProviderServiceOption getProvider_service_option() {
        return provider_service_option;
    }

    public ProviderService(JSONObject object) {
        try {
            super.parseBase(object, this);
            name = API.getJSONStringSafe(object, "name", true);
            type = API.getJSONIntegerSafe(object, "type", true);
            duration = API.getJSONIntegerSafe(object, "duration", false);
            available = API.getJSONBooleanSafe(object, "available", true);
            price = API.getJSONDoubleSafe(object, "price", true);
            // The option is parsed only when the key exists; assigning its isValid result instead
            // of combining it is enough, since no earlier step sets is_valid to false.
            if(object.has("provider_service_option")) {
                provider_service_option = new ProviderServiceOption(API.getJSONObjectSafe(object, "provider_service_option", true));
                is_valid = provider_service_option.isValid();
            }
        } catch (Exception ex) {
            is_valid = false;
            Log.e("Obj parse error", "Error while parsing object of type ProviderService:" + ex.getMessage());
        }
    }

    public Boolean isValid() {
        return is_valid;
    }


    public interface ProviderServiceRequestListener {
        public void onSuccess(ArrayList<ProviderService> response);
        public void onSuccess(ProviderService response);
        public void onFailure(int errorcode);
    }
}
