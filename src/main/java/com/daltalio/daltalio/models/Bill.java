/*
 * Holds the services added to a customer's bill, in the order they were added, and totals their
 * prices.
 */
package com.daltalio.daltalio.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A bill for the customer - a list of services
 *
 */
public class Bill implements Serializable {

    private List<Service> services;

    public Bill() {
        services = new ArrayList<Service>();
    }

    public void putServiceOnBill(Service s) {
        services.add(s);
    }

    public List<Service> getBill() {
        return services;
    }

    public int getBillServicesCount() {
        return services.size();
    }

    public Service getServiceAtBillPos(int i) {
        return services.get(i);
    }

    /**
     * Sums each service's double price into a float; an empty bill totals 0.
     */
    public float getTotalBillPrice() {
        float total = 0;
        for (Service s : services) {
            total += s.getPrice();
        }
        return total;
    }

    /**
     * Uses two decimals and the default locale, so services priced 12.5 and 3 give $15.50.
     */
    public String getTotalBillFormatted() {
        return String.format("$%1.2f", getTotalBillPrice());
    }

}
