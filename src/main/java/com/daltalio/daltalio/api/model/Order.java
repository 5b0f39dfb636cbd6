/*
 * Parses an order from JSON and loads order data from the server through the ProvidersAPI and
 * OrdersAPI calls. The constructor fills the base fields and order details. It clears is_valid
 * when a required field is missing or the nested user or provider is invalid, and Appointment
 * reads the same flag. OpenedOrder chooses Order or Appointment from the is_appointment flag and
 * reports through OrderRequestListener. loadServices turns a JSON array into the valid
 * OrderService objects.
 */
package com.daltalio.daltalio.api.model;

import android.content.Context;
import android.util.Log;

import com.daltalio.daltalio.api.API;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.OrdersAPI;
import com.daltalio.manestreemapi.api.calls.ProvidersAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An order
 *
 */
public class Order extends APIModelBase {


    /**
     * Is order valid
     */
    protected Boolean is_valid = true;

    /**
     * Order location
     */
    private String location;

    /**
     * Is phone number confirmed
     */
    private Boolean phone_confirmed;

    /**
     * Is user reviewed
     */
    private Boolean user_reviewed;

    /**
     * Is provider reviewed
     */
    private Boolean provider_reviewed;

    /**
     * User that created order
     */
    private User user;

    /**
     * Provider associated with order
     */
    private Provider provider;

    /**
     * Order status
     */
    private int status;

    /**
     * Is order appointment
     */
    private boolean is_appointment;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public User getUser()
    {
        return this.user;
    }

    public Order(JSONObject obj) {

        try
        {
            super.parseBase(obj, this);

            // Location, user, provider and status are required; the phone and review flags and
            // is_appointment fall back to false when absent.
            this.location = API.getJSONStringSafe(obj, "location", true);
            this.phone_confirmed = API.getJSONBooleanSafe(obj, "phone_confirmed", false);
            this.user_reviewed = API.getJSONBooleanSafe(obj, "user_reviewed", false);
            this.provider_reviewed = API.getJSONBooleanSafe(obj, "provider_reviewed", false);

            User u = new User(API.getJSONObjectSafe(obj, "user", true));
            // The nested user's own validity flag is read directly. An invalid user or provider is
            // still stored, but it marks the order invalid.
            if (u.is_valid == false)
                is_valid = false;
            this.user = u;

            Provider p = new Provider(API.getJSONObjectSafe(obj, "provider", true));
            if(p.isValid() == false)
                is_valid = false;
            this.provider = p;

            this.status = API.getJSONIntegerSafe(obj, "status", true);

            this.is_appointment = API.getJSONBooleanSafe(obj, "is_appointment", false);
        }
        catch(Exception ex)
        {
            is_valid = false;
            Log.e("Obj parse error", "Error while parsing object of type Order:" + ex.getMessage());
        }
    }

    /**
     * Get opened order
     *
     * @param requestListener Order request listener
     */
    public static void OpenedOrder(Context context, final OrderRequestListener requestListener) {

        // onFailure receives 0 when the server returns an empty object and -1 when the object does
        // not parse into a valid order. Otherwise it receives the status code from the request
        // layer.
        ProvidersAPI.getOpenedOrder(context, new RequestListener() {

            @Override
            public void onSuccess(JSONObject jsonObject) {


                if(jsonObject.length() > 0) {
                    Order order;

                    // An appointment is recognised by its is_appointment flag, and the Appointment
                    // constructor then also needs start_date and end_date.
                    if(Order.isJSONAppointment(jsonObject))
                        order = new Appointment(jsonObject);
                    else
                        order = new Order(jsonObject);

                    if (order.isValid())
                        requestListener.onSuccess(order);
                    else
                        requestListener.onFailure(-1);
                }
                else
                    requestListener.onFailure(0);
            }

            // An array response is ignored, so requestListener gets no callback in that case.
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onFailure(int statusCode, String reason) {
                requestListener.onFailure(statusCode);
            }
        });
    }

    /**
     * Load order services
     *
     * @param requestListener Order service callback
     */
    public void loadServices(Context context,  final OrderService.OrderServiceRequestListener requestListener) {

        // Services are requested by this order's ID, which parseBase reads from the required _id
        // field.
        String id = getId();
        OrdersAPI.getOrderServices(context, id, new RequestListener() {
            // An object response is ignored, so the listener is not called for it.
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

                ArrayList<OrderService> services = new ArrayList<>();

                // Entries that are invalid or that throw are dropped silently. This path always
                // ends in onSuccess with the remaining list, which can be empty.
                for(int i=0; i<jsonArray.length(); i++) {
                    try {
                        OrderService service = new OrderService(jsonArray.getJSONObject(i));

                        if(service.isValid())
                            services.add(service);
                    }catch(Exception ex){

                    }
                }

                requestListener.onSuccess(services);
            }

            @Override
            public void onFailure(int statusCode, String reason) {
                requestListener.onFailure(statusCode);
            }

        });


    }

    /**
     * A missing or non-boolean flag yields false, so such objects are parsed as plain orders.
     */
    private static Boolean isJSONAppointment(JSONObject obj)
    {
        Boolean app;
        try {
            app = API.getJSONBooleanSafe(obj, "is_appointment", false);
        }catch (Exception ex)
        {
            app = false;
        }
        return app;
    }

    /**
     * Returns the Boolean wrapper, and Appointment overrides this method with the same return
     * type.
     */
    public Boolean isValid()
    {
        return this.is_valid;
    }

    public Boolean isAppointment() {
        return is_appointment;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Boolean getPhone_confirmed() {
        return phone_confirmed;
    }

    public void setPhone_confirmed(Boolean phone_confirmed) {
        this.phone_confirmed = phone_confirmed;
    }

    public Boolean getProvider_reviewed() {
        return provider_reviewed;
    }

    public void setProvider_reviewed(Boolean provider_reviewed) {
        this.provider_reviewed = provider_reviewed;
    }

    public Boolean getUser_reviewed() {
        return user_reviewed;
    }

    public void setUser_reviewed(Boolean user_reviewed) {
        this.user_reviewed = user_reviewed;
    }

    public Provider getProvider() {
        return provider;
    }

    /**
     * Order request callback
     */
    public interface OrderRequestListener {

        /**
         * On success callback
         *
         * @param order Order
         */
        void onSuccess(Order order);

        /**
         * On success callback
         *
         * @param orders Orders
         */
        void onSuccess(ArrayList<Order> orders);

        /**
         * On failure callback
         *
         * @param errorCode Error code
         */
        void onFailure(int errorCode);

    }
}
