/*
 * Wraps a Provider for a list row; nothing here sets distanceString, so it stays null unless
 * package code assigns it.
 */
package com.daltalio.daltalio.adapter;

import com.daltalio.daltalio.api.model.Provider;

public class ProviderData {
    Provider provider;
    String distanceString;
    
    public ProviderData(Provider provider) {
        this.provider = provider;
    }
    
    public Provider getProvider() {
    	return provider;
    }
    
    public String getDistanceString() {
    	return distanceString;
    }
}
