/*
 * Describes one billable service by name, price, numeric type code, identifier and duration, and
 * turns the price and type code into display text. Type codes map to localized names read from the
 * application's string resources.
 */
package com.daltalio.daltalio.models;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.application.MSApplication;

import java.io.Serializable;

/**
 * A service for a bill
 *
 */
public class Service implements Serializable {

    private String name, serviceID;
    private int type;
    private double price;
    private int duration;

    /**
     * A service created without a type gets code -1, which displays as the custom type, and an
     * empty identifier; duration stays 0 unless setDuration is called.
     */
    public Service(String name, double price) {
        this(name, price, -1, "");
    }

    public Service(String name, double price, int type, String serviceID) {
        this.name = name;
        this.price = price;
        this.type = type;
        this.serviceID = serviceID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getServiceID() {
        return serviceID;
    }

    public int getDuration() {
        return duration;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Uses two decimals after a dollar sign and the default locale: a price of 7.5 gives $7.50.
     */
    public String getPriceString() {
        return String.format("$%1.2f", price);
    }

    public int getType() {
        return type;
    }

    /**
     * Codes 1 to 7 each pick a named string resource, while -1 and any other code fall back to the
     * custom-service string. Resources come from the application context, so this needs the
     * application object to exist.
     */
    public String getTypeString() {

        String s;
        switch (type) {
            case 1:
                s = MSApplication.getAppContext().getResources().getString(R.string.service_type_haircut);
                break;
            case 2:
                s = MSApplication.getAppContext().getResources().getString(R.string.service_type_nails);
                break;
            case 3:
                s = MSApplication.getAppContext().getResources().getString(R.string.service_type_massage);
                break;
            case 4:
                s = MSApplication.getAppContext().getResources().getString(R.string.service_type_make_up);
                break;
            case 5:
                s = MSApplication.getAppContext().getResources().getString(R.string.service_type_spray_tanning);
                break;
            case 6:
                s = MSApplication.getAppContext().getResources().getString(R.string.service_type_photography);
                break;
            case 7:
                s = MSApplication.getAppContext().getResources().getString(R.string.service_type_video);
                break;
            case -1:
            default:
                s = MSApplication.getAppContext().getResources().getString(R.string.service_type_custom);
        }
        return s;
    }

    /**
     * Uses the same mapping as the instance method, but for a bare type code with no Service
     * instance; the two switches must be changed together whenever a code is added or renamed.
     */
    public static String getTypeString(int type) {

        String s;
        switch (type) {
            case 1:
                s = MSApplication.getAppContext().getResources().getString(R.string.service_type_haircut);
                break;
            case 2:
                s = MSApplication.getAppContext().getResources().getString(R.string.service_type_nails);
                break;
            case 3:
                s = MSApplication.getAppContext().getResources().getString(R.string.service_type_massage);
                break;
            case 4:
                s = MSApplication.getAppContext().getResources().getString(R.string.service_type_make_up);
                break;
            case 5:
                s = MSApplication.getAppContext().getResources().getString(R.string.service_type_spray_tanning);
                break;
            case 6:
                s = MSApplication.getAppContext().getResources().getString(R.string.service_type_photography);
                break;
            case 7:
                s = MSApplication.getAppContext().getResources().getString(R.string.service_type_video);
                break;
            case -1:
            default:
                s = MSApplication.getAppContext().getResources().getString(R.string.service_type_custom);
        }
        return s;
    }

}
