package com.daltalio.daltalio.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The search state shared by the search and order screens (service type, now or later, date and
 * time, address, range, list or map), kept in memory for the app's lifetime, and the provider
 * searches made with it.
 */
public class FilterHelper {

    /**
     * The proximity choices, in the user's distance unit. The filter screen maps the chosen index
     * back to these values.
     */
    private static final int[] PROXIMITY_VALUES = {5, 10, 15, 20, 25, 30, 40, 50};

    /**
     * Minutes asked for in the time-filtered search: no services are chosen yet at that step.
     */
    private static final double APPOINTMENT_DURATION = 60;

    private static FilterHelper msInstance;

    private final Context mContext;

    private String mServiceTypeId;
    private boolean mOnDemand = true;
    private Date mStart;
    private boolean mSpecificDate = false;
    private boolean mSpecificTime = false;
    private String mAddress1;
    private String mAddress2;
    private String mAddressZip;
    private String mAddressCity;
    private LatLng mAddressLatLng;
    private int mProximityItemIndex = 0;
    /**
     * The search radius in miles, as the server takes it.
     */
    private double mRange;
    private boolean mMapViewSelected = false;
    private boolean mFilterUsed = false;

    public interface ProviderListener {
        void onProvidersLoaded(@NonNull List<Provider> providers);

        void onError();
    }

    private FilterHelper(Context context) {
        mContext = context.getApplicationContext();
        // The range starts at the first proximity item, converted the way the filter screen does.
        mRange = Utils.useImperialUnits(Locale.getDefault()) ? PROXIMITY_VALUES[0] : Utils.kmToMiles(PROXIMITY_VALUES[0]);
    }

    public static synchronized FilterHelper getInstance(Context context) {
        if (msInstance == null) {
            msInstance = new FilterHelper(context);
        }
        return msInstance;
    }

    public FilterHelper setServiceTypeId(String serviceTypeId) {
        mServiceTypeId = serviceTypeId;
        return this;
    }

    public boolean isOnDemand() {
        return mOnDemand;
    }

    public FilterHelper setOnDemand(boolean onDemand) {
        mOnDemand = onDemand;
        return this;
    }

    public Date getStart() {
        return mStart;
    }

    public FilterHelper setStart(Date start) {
        mStart = start;
        return this;
    }

    public boolean isSpecificDate() {
        return mSpecificDate;
    }

    public FilterHelper setSpecificDate(boolean specificDate) {
        mSpecificDate = specificDate;
        return this;
    }

    public boolean isSpecificTime() {
        return mSpecificTime;
    }

    public FilterHelper setSpecificTime(boolean specificTime) {
        mSpecificTime = specificTime;
        return this;
    }

    public String getAddress1() {
        return mAddress1;
    }

    public FilterHelper setAddress1(String address1) {
        mAddress1 = address1;
        return this;
    }

    public String getAddress2() {
        return mAddress2;
    }

    public FilterHelper setAddress2(String address2) {
        mAddress2 = address2;
        return this;
    }

    public String getAddressZip() {
        return mAddressZip;
    }

    public FilterHelper setAddressZip(String addressZip) {
        mAddressZip = addressZip;
        return this;
    }

    public String getAddressCity() {
        return mAddressCity;
    }

    public FilterHelper setAddressCity(String addressCity) {
        mAddressCity = addressCity;
        return this;
    }

    public LatLng getAddressLatLng() {
        return mAddressLatLng;
    }

    public FilterHelper setAddressLatLng(LatLng addressLatLng) {
        mAddressLatLng = addressLatLng;
        return this;
    }

    /**
     * @param range the search radius in miles
     */
    public FilterHelper setRange(double range) {
        mRange = range;
        return this;
    }

    /**
     * The proximity choices with the short unit of the user's locale, for example "5 mi" or
     * "5 km".
     */
    public CharSequence[] getProximityItems() {
        String unit = Utils.getDistanceUnitShort(mContext);
        CharSequence[] items = new CharSequence[PROXIMITY_VALUES.length];
        for (int i = 0; i < PROXIMITY_VALUES.length; i++) {
            items[i] = PROXIMITY_VALUES[i] + " " + unit;
        }
        return items;
    }

    public int getProximityItemIndex() {
        return mProximityItemIndex;
    }

    public FilterHelper setProximityItemIndex(int proximityItemIndex) {
        mProximityItemIndex = proximityItemIndex;
        return this;
    }

    public boolean isMapViewSelected() {
        return mMapViewSelected;
    }

    public FilterHelper setMapViewSelected(boolean mapViewSelected) {
        mMapViewSelected = mapViewSelected;
        return this;
    }

    /**
     * True when the provider was reached through the search filter, so its now-or-later choice
     * applies to the booking.
     */
    public boolean isFilterUsed() {
        return mFilterUsed;
    }

    public FilterHelper setFilterUsed(boolean filterUsed) {
        mFilterUsed = filterUsed;
        return this;
    }

    /**
     * Searches the providers of the chosen service type around the chosen address within the
     * range. "Now" asks only for providers available now. "Later" narrows the result to the
     * providers free at the chosen start; the date and time count as specific only when both were
     * picked. Without an address position or a service type the listener gets onError.
     */
    public void loadProviders(@NonNull final ProviderListener listener) {
        if (mAddressLatLng == null || mServiceTypeId == null) {
            listener.onError();
            return;
        }
        final boolean onDemand = mOnDemand;
        final Date start = mStart != null ? mStart : new Date();
        final boolean specificDateTime = mSpecificDate && mSpecificTime;

        UsersAPI.getFilteredProviders(mContext, onDemand, false, mAddressLatLng.latitude, mAddressLatLng.longitude,
                mServiceTypeId, mRange, false, new ProvidersRequestListener(listener) {
                    @Override
                    public void onSuccess(JSONArray jsonArray) {
                        List<Provider> providers = parseProviders(jsonArray);
                        if (onDemand || providers.isEmpty()) {
                            listener.onProvidersLoaded(providers);
                            return;
                        }
                        JSONArray providerIds = new JSONArray();
                        for (Provider provider : providers) {
                            providerIds.put(provider.getId());
                        }
                        UsersAPI.getFilteredProvidersForAppointment(mContext, formatDate(start), APPOINTMENT_DURATION,
                                specificDateTime, providerIds, new ProvidersRequestListener(listener));
                    }
                });
    }

    /**
     * Searches providers by first or last name, at most limit of them.
     */
    public void queryProviders(@NonNull String name, int limit, @NonNull ProviderListener listener) {
        UsersAPI.getFilteredProvidersByName(mContext, name, limit, new ProvidersRequestListener(listener));
    }

    /**
     * UTC, to the minute, as the appointment requests send it.
     */
    private static String formatDate(Date date) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(date);
    }

    /**
     * Entries that are not objects or not valid providers are left out.
     */
    private static List<Provider> parseProviders(JSONArray jsonArray) {
        List<Provider> providers = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            Provider provider = new Provider(jsonObject);
            if (provider.isValid()) {
                providers.add(provider);
            }
        }
        return providers;
    }

    /**
     * Hands an array answer to the listener as valid providers. Volley answers on the main thread.
     * An object answer, a failure or an expired session (after its usual broadcast) is an error.
     */
    private static class ProvidersRequestListener extends RequestListener {
        private final ProviderListener mListener;

        ProvidersRequestListener(ProviderListener listener) {
            mListener = listener;
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            mListener.onError();
        }

        @Override
        public void onSuccess(JSONArray jsonArray) {
            mListener.onProvidersLoaded(parseProviders(jsonArray));
        }

        @Override
        public void onFailure(int responseCode, String errorMessage) {
            mListener.onError();
        }

        @Override
        public void onNotAuthenticated() {
            super.onNotAuthenticated();
            mListener.onError();
        }
    }
}
