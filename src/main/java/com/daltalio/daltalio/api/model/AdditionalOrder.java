package com.daltalio.daltalio.api.model;

import android.util.Log;

import org.json.JSONObject;

/**
 * Additional order
 *
 */
public class AdditionalOrder extends APIModelBase {

    /**
     * Order
     */
    private Order order;

    /**
     * Status
     */
    private int status;

    /**
     * Valid object
     */
    protected boolean is_valid = true;

    /**
     * Creates new object from JSON
     *
     * @param json JSON object
     */
    public AdditionalOrder(JSONObject json)
    {
        // The constructor never throws. Any parse failure clears is_valid instead, so callers must
        // check isValid().
        try {

            super.parseBase(json, this);

            // status and order are required. A nested order that parses but is invalid makes this
            // object invalid too.
            this.status = json.getInt("status");
            this.order = new Order(json.getJSONObject("order"));

            if (!this.order.isValid())
                throw new Exception("Order is invalid!");

        }catch(Exception ex)
        {
            is_valid = false;
            Log.e("Obj parse error", "Error while parsing object of type AdditionalOrder:" + ex.getMessage());
        }
    }

    /**
     * Status of additional order
     *
     * @return Status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Order
     *
     * @return Order
     */
    public Order getOrder() {
        return order;
    }

    /**
     * Checks if order has been accepted
     *
     * @return Is order accepted
     */
    public boolean isAccepted() {
        // Accepted only when this object is valid and status equals 2.
        return is_valid && status == 2;
    }

    /**
     * Is order valid
     *
     * @return Is order valid
     */
    public boolean isValid() {
        return is_valid;
    }
}
