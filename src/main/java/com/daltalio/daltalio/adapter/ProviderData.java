package com.daltalio.daltalio.adapter;

import com.daltalio.daltalio.models.Provider2;

/**
 * The constructor does not set distanceString, so it stays null until assigned from within this
 * package.
 */
public class ProviderData {
    Provider2 provider;
    String distanceString;
    
    public ProviderData(Provider2 provider) {
        this.provider = provider;
    }
    
    public Provider2 getProvider() {
    	return provider;
    }
    
    public String getDistanceString() {
    	return distanceString;
    }
}
