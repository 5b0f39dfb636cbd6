package com.daltalio.daltalio.api.model;

import android.support.annotation.Nullable;
import android.util.Log;

import com.daltalio.daltalio.api.API;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Order service
 *
 */
public class OrderService extends APIModelBase  {

    /**
     * Service name
     */
    private String name;

    /**
     * Service price
     */
    private Double price;

    /**
     * Provider service
     */
    private ProviderService providerService;

    /**
     * Indicates if service is additional order
     */
    private boolean additionalOrder;

    /**
     * Is order valid
     */
    protected Boolean is_valid = true;

    /**
     * Creates new object from JSON
     *
     * @param obj JSON object
     */
    public OrderService(JSONObject obj) {

        try {

            super.parseBase(obj, this);

            // Falls back to "other_description" and "other_price" when "name" or "price" is
            // absent; one of each pair is required. For example,
            // {"other_description":"X","other_price":5} gives name X and price 5.0.
            this.name = API.getJSONStringSafe(obj, obj.has("name")?"name":"other_description", true);
            this.price = API.getJSONDoubleSafe(obj, obj.has("price")?"price":"other_price", true);

            // Only the key's presence counts. Any value, even false, marks the service as an
            // additional order.
            this.additionalOrder = obj.has("additional_order");

            if(obj.has("provider_service"))
            {
                // provider_service must be an object unless this is an additional order. For an
                // additional order, a non-object value becomes an empty object.
                ProviderService ps = new ProviderService(API.getJSONObjectSafe(obj, "provider_service", !additionalOrder));

                // An invalid provider service invalidates regular services only. Additional orders
                // keep it anyway.
                if(!ps.isValid() && !additionalOrder)
                    is_valid = false;

                providerService = ps;
            }
            else {
                // A missing provider_service is allowed only for additional orders, so
                // getProviderService() may return null.
                providerService = null;
                if(!additionalOrder)
                    is_valid = false;
            }


        }catch(Exception ex)
        {
            is_valid = false;
            Log.e("Obj parse error", "Error while parsing object of type OrderService:" + ex.getMessage());
        }
    }

    /**
     * Is object valid
     *
     * @return Is object valid
     */
    public Boolean isValid()
    {
        return is_valid;
    }

    /**
     * Order service name
     *
     * @return Name
     */
    public String getName() {
        return name;
    }

    /**
     * Order service price
     *
     * @return Price
     */
    public Double getPrice() {
        return price;
    }

    /**
     * Is order service additional order
     *
     * @return Is order service additional order
     */
    public boolean isAdditionalOrder() {
        return additionalOrder;
    }

    /**
     * Provider service
     *
     * @return Provider service
     */
    @Nullable
    public ProviderService getProviderService() {
        return providerService;
    }

    /**
     * Order service request callback
     */
    public interface OrderServiceRequestListener {

        /**
         * On success callback
         *
         * @param orderService Order service
         */
        void onSuccess(OrderService orderService);

        /**
         * On success callback
         *
         * @param orderServices Order services
         */
        void onSuccess(ArrayList<OrderService> orderServices);

        /**
         * On failure callback
         *
         * @param errorCode Error code
         */
        void onFailure(int errorCode);

    }
}
