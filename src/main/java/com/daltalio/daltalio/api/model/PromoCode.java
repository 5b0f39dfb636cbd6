package com.daltalio.daltalio.api.model;

import com.daltalio.daltalio.api.API;

import org.json.JSONObject;

/**
 * Promo code
 */
public class PromoCode extends APIModelBase {

    /**
     * Is object valid
     */
    private boolean valid = true;

    /**
     * Is promo code enabled
     */
    private boolean enabled;

    /**
     * Is promo code limited to one usage
     */
    private boolean limitedToOneUsage;

    /**
     * Promo code
     */
    private String code;

    /**
     * Percent discount
     */
    private double percentOff;

    /**
     * Dollars discount
     */
    private double dollarsOff;

    /**
     * Indicates if promo code offers percent discount
     */
    private boolean typePercent;

    /**
     * Creates new object from JSON
     *
     * @param jsonObject JSON object
     */
    public PromoCode(JSONObject jsonObject) {
        try {

            // A parseBase failure is caught below as well and marks the code invalid.
            super.parseBase(jsonObject, this);

            // enabled, limitedToOneUsage and code are all required.
            enabled = API.getJSONBooleanSafe(jsonObject, "enabled", true);
            limitedToOneUsage = API.getJSONBooleanSafe(jsonObject, "limitedToOneUsage", true);
            code = API.getJSONStringSafe(jsonObject, "code", true);

            // The type depends only on whether "percentOff" is present. Just one amount is read,
            // and the other stays 0.0. For example, {"percentOff":15} gives typePercent true,
            // percentOff 15.0 and dollarsOff 0.0. Without "percentOff", "dollarsOff" is required.
            typePercent = jsonObject.has("percentOff");

            if (typePercent) {
                percentOff = API.getJSONDoubleSafe(jsonObject, "percentOff", true);
            } else {
                dollarsOff = API.getJSONDoubleSafe(jsonObject, "dollarsOff", true);
            }
        } catch (Exception e) {
            // Unlike the other models, nothing is logged. Fields read before the failure keep
            // their values.
            valid = false;
        }

    }

    /**
     * Is promo code enabled
     *
     * @return Is promo code enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Is promo code limited to one usage
     *
     * @return Is promo code limited to one usage
     */
    public boolean isLimitedToOneUsage() {
        return limitedToOneUsage;
    }

    /**
     * Promo code
     *
     * @return Promo code
     */
    public String getCode() {
        return code;
    }

    /**
     * Percent discount
     *
     * @return Percent discount
     */
    public double getPercentOff() {
        return percentOff;
    }

    /**
     * Dollars discount
     *
     * @return Dollars discount
     */
    public double getDollarsOff() {
        return dollarsOff;
    }

    /**
     * Indicates if promo code offers percent discount
     *
     * @return Does promo code offer percent discount
     */
    public boolean isTypePercent() {
        return typePercent;
    }

    /**
     * Is object valid
     *
     * @return Is object valid
     */
    public boolean isValid() {
        return valid;
    }
}
