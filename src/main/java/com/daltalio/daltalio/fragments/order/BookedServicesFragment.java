/*
 * Lists the services of an order with their prices and a total, and provides a static loader that
 * collects those services from the server. The fragment reads a serialized list stored under
 * "services" in its arguments, inflates one row per service into a linear layout, and adds the
 * prices into mTotalPrice, which getTotalPrice returns. loadOrderSummary chains its requests:
 * first the order's own services, then its additional orders, then one request for each accepted
 * additional order. All results go into one shared list, which is handed to the callback when the
 * last pending request finishes.
 */
package com.daltalio.daltalio.fragments.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.AdditionalOrder;
import com.daltalio.daltalio.api.model.OrderService;
import com.daltalio.daltalio.api.model.ProviderService;
import com.daltalio.daltalio.models.Service;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.OrdersAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookedServicesFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booked_services, container, false);
        // The views must be bound before init, because init writes into them.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Bind(R.id.booked_services_list) LinearLayout bookedServicesList;
    @Bind(R.id.booked_services_total_price) TextView bookedServicesTotalPrice;

    /**
     * This is set only when arguments exist; otherwise it stays null and no rows are built.
     */
    private List<Service> mServices;
    /**
     * initBookedServices resets this on each call, so it covers only the rows added in that pass.
     */
    private double mTotalPrice;

    private void init() {
        if (getArguments() != null) {
            // This is an unchecked cast that assumes the argument is a serialized List<Service>. A
            // missing or empty list becomes a new empty list, which gives no rows and a total of
            // $0.00.
            List<Service> services = (List<Service>) getArguments().getSerializable("services");
            if (services != null && services.size() > 0) {
                mServices = services;
            } else {
                mServices = new ArrayList<>();
            }
            initBookedServices();
        }
    }

    private void initBookedServices() {
        mTotalPrice = 0.0;
        LayoutInflater li = LayoutInflater.from(getContext());
        for (Service service : mServices) {
            // The row is inflated without a parent, so the layout params on its XML root are not
            // applied before addView.
            View view = li.inflate(R.layout.listitem_booked_service, null);
            TextView titel = (TextView) view.findViewById(R.id.booked_service_name);
            TextView price = (TextView) view.findViewById(R.id.booked_service_price);

            titel.setText(service.getName());
            price.setText(service.getPriceString());

            ViewUtils.enableViewsForMarquee(titel, price);
            bookedServicesList.addView(view);

            // The total adds the raw prices, not the displayed strings: 25.0 and 12.5 give 37.5.
            mTotalPrice += service.getPrice();
        }
        // The total prints with two decimals after a dollar sign, so 37.5 shows as $37.50. In some
        // default locales the decimal separator is a comma.
        bookedServicesTotalPrice.setText(String.format(Locale.getDefault(), "$%1.2f", mTotalPrice));
    }

    /**
     * This holds a value only after init has run with arguments; before that it is 0.0.
     */
    public double getTotalPrice() {
        return mTotalPrice;
    }


    //***************************************
    // STATIC
    //***************************************

    public interface ServicesCallback {
        /**
         * Receives the collected services, which may be empty or partial if later requests fail.
         */
        void onGetServices(@NonNull List<Service> services);
        /**
         * Used when the first request fails or handling its response throws; in that case no
         * services are delivered.
         */
        void onError();
    }


    /**
     * The first listener owns the services list and the nested listeners append to it, so the
     * callback gets the order's own services and the additional services in one list.
     */
    public static void loadOrderSummary(@NonNull final Context context,
                                        final @NonNull String orderId,
                                        final @NonNull ServicesCallback callback) {
        try {
            OrdersAPI.getOrderServices(context, orderId, new RequestListener() {
                // Every nested listener adds to this same list, and this same instance is what the
                // callback receives.
                private List<Service> services = new ArrayList<>();

                @Override
                public void onSuccess(JSONObject json) {}
                @Override
                public void onSuccess(JSONArray json) {
                    try {
                        for (int i = 0; i < json.length(); i++) {
                            try {
                                OrderService orderService = new OrderService(json.getJSONObject(i));
                                if (orderService.isValid()) {
                                    ProviderService providerService = orderService.getProviderService();
                                    // Without a provider service, the entry keeps only the name
                                    // and price. With one, it also carries the provider's type and
                                    // the order service id, and its duration is copied from the
                                    // provider service.
                                    Service service
                                            = (providerService == null)
                                            ? new Service(orderService.getName(), orderService.getPrice())
                                            : new Service(orderService.getName(), orderService.getPrice(), providerService.getType(), orderService.getId());
                                    if (providerService != null) {
                                        service.setDuration(providerService.getDuration());
                                    }
                                    services.add(service);
                                }
                            } catch (Exception ignored) {}
                        }

                        // This request starts only after the order's own services are parsed, so
                        // the additional services are added after them.
                        OrdersAPI.getAdditionalOrders(context, orderId, new RequestListener() {
                            // Counts the additional-order service requests still pending.
                            // addServiceLoaded lowers it by one, and the callback fires when it
                            // reaches zero.
                            private int mAddServicesCount = 1;

                            @Override
                            public void onSuccess(JSONObject json) {}
                            @Override
                            public void onSuccess(JSONArray json) {
                                try {
                                    // The count is reset to 0 and then raised once for each
                                    // accepted additional order before its request is sent. With
                                    // two accepted orders it reaches 2, and the second response to
                                    // finish brings it to 0 and delivers the list.
                                    mAddServicesCount = 0;
                                    for (int i = 0; i < json.length(); i++) {
                                        try {
                                            AdditionalOrder additionalOrder = new AdditionalOrder(json.getJSONObject(i));
                                            // Additional orders that are invalid or not accepted
                                            // add nothing.
                                            if (additionalOrder.isValid() && additionalOrder.isAccepted()) {
                                                mAddServicesCount++;
                                                OrdersAPI.getAdditionalOrderServices(context, additionalOrder.getId(),
                                                        new RequestListener() {
                                                            @Override
                                                            public void onSuccess(JSONObject json) {}
                                                            @Override
                                                            public void onSuccess(JSONArray json) {
                                                                try {
                                                                    for (int j = 0; j < json.length(); j++) {
                                                                        try {
                                                                            OrderService orderService = new OrderService(json.getJSONObject(j));
                                                                            if (orderService.isValid()) {
                                                                                ProviderService providerService = orderService.getProviderService();
                                                                                Service service
                                                                                        = (providerService == null)
                                                                                        ? new Service(orderService.getName(), orderService.getPrice())
                                                                                        : new Service(orderService.getName(), orderService.getPrice(), providerService.getType(), orderService.getId());
                                                                                if (providerService != null) {
                                                                                    service.setDuration(providerService.getDuration());
                                                                                }
                                                                                services.add(service);
                                                                            }
                                                                        } catch (Exception ignored) {}
                                                                    }
                                                                } catch (Exception ignored) {}
                                                                // The count goes down whether or not parsing
                                                                // succeeded, so a bad response still counts as
                                                                // finished.
                                                                addServiceLoaded();
                                                            }
                                                            @Override
                                                            public void onFailure(int code, String message) {
                                                                // A failed fetch also counts as finished; the
                                                                // services it would have added are simply missing
                                                                // from the list.
                                                                addServiceLoaded();
                                                            }
                                                        });
                                            }
                                        } catch (Exception ignored) {}
                                    }
                                    // When there are no accepted additional orders, the count is
                                    // set to 1 and lowered at once, so the order's own services
                                    // are delivered right away.
                                    if (mAddServicesCount == 0) {
                                        mAddServicesCount = 1;
                                        addServiceLoaded();
                                    }
                                } catch (Exception ignored) {
                                    // If processing the list throws, the same
                                    // set-to-one-then-lower step delivers whatever has been
                                    // collected so far.
                                    mAddServicesCount = 1;
                                    addServiceLoaded();
                                }
                            }
                            private void addServiceLoaded() {
                                mAddServicesCount--;
                                if (mAddServicesCount == 0) {
                                    callback.onGetServices(services);
                                }
                            }
                            @Override
                            public void onFailure(int code, String message) {
                                // If the additional orders cannot be fetched, the order's own
                                // services are still delivered instead of an error.
                                callback.onGetServices(services);
                            }
                        });
                    } catch (Exception e) {
                        // Reached when the loop or starting the additional-orders request throws.
                        // Parse errors for single items are caught inside the loop and never reach
                        // this point.
                        callback.onError();
                    }
                }
                @Override
                public void onFailure(int code, String message) {
                    callback.onError();
                }
            });
        } catch (Exception e) {
            // Covers an exception thrown while starting the first request.
            callback.onError();
        }
    }
}
