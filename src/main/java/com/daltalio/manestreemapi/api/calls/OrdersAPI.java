/*
 * Sends the order-related server calls: fetching an order, its services, its additional orders and
 * their services, and updating an order's status. Each method builds the URL by putting the given
 * ID in place of the "[orderId]" placeholder in a route. It then calls setAuthorizationHeader on
 * the shared RequestBuilder and passes the listener to the final send call. Only setOrderStatus
 * sends a body.
 */
package com.daltalio.manestreemapi.api.calls;

import android.content.Context;
import android.support.annotation.NonNull;

import com.daltalio.manestreemapi.API;
import com.daltalio.manestreemapi.api.RequestBuilder;
import com.daltalio.manestreemapi.api.RequestListener;

@SuppressWarnings("unused")
public class OrdersAPI
{
    //Routes
    public static final String ROUTE_ORDER_SERVICES = "/orders/[orderId]/services";
    public static final String ROUTE_GET_ORDER = "/orders/[orderId]";
    public static final String ROUTE_SET_ORDER_STATUS = "/orders/[orderId]/status";
    public static final String ROUTE_GET_ADDITIONAL_ORDERS = "/orders/[orderId]/additionalorders";
    /**
     * This route reuses the "[orderId]" placeholder, so getAdditionalOrderServices fills it with
     * an additional-order ID rather than an order ID.
     */
    public static final String ROUTE_GET_ADDITIONAL_ORDER_SERVICES = "/additionalorders/[orderId]/services";

    //Placeholders
    public static final String PLACEHOLDER_ORDER_ID = "[orderId]";

    //Parameters
    public static final String PARAM_STATUS = "status";

    /**
     * For example, orderId "42" gives API.getApiUrl() + "/orders/42".
     */
    public static void getOrder(@NonNull Context context, @NonNull String orderId, RequestListener listener)
    {
        RequestBuilder.getInstance(context).enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_ORDER.replace(PLACEHOLDER_ORDER_ID, orderId)).sendRequest(listener);
    }

    /**
     * The services and additional-order calls end with sendArrayRequest, while the single-order
     * and status calls end with sendRequest.
     */
    public static void getOrderServices(@NonNull Context context, @NonNull String orderId, RequestListener listener)
    {
        RequestBuilder.getInstance(context).enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_ORDER_SERVICES.replace(PLACEHOLDER_ORDER_ID, orderId)).sendArrayRequest(listener);
    }

    /**
     * Sends a PUT whose body holds the integer status under "status". For example, orderId "42"
     * with status 3 goes to "/orders/42/status" carrying 3.
     */
    public static void setOrderStatus(@NonNull Context context, @NonNull String orderId, int status, RequestListener listener)
    {
        RequestBuilder.getInstance(context).enqueuePutRequest().setAuthorizationHeader()
                .put(PARAM_STATUS, status)
                .requestTo(API.getApiUrl() + ROUTE_SET_ORDER_STATUS.replace(PLACEHOLDER_ORDER_ID, orderId)).sendRequest(listener);
    }

    public static void getAdditionalOrders(@NonNull Context context, @NonNull String orderId, RequestListener listener)
    {
        RequestBuilder.getInstance(context).enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_ADDITIONAL_ORDERS.replace(PLACEHOLDER_ORDER_ID, orderId)).sendArrayRequest(listener);
    }

    public static void getAdditionalOrderServices(@NonNull Context context, @NonNull String additionalOrderId, RequestListener listener)
    {
        RequestBuilder.getInstance(context).enqueueGetRequest().setAuthorizationHeader()
                .requestTo(API.getApiUrl() + ROUTE_GET_ADDITIONAL_ORDER_SERVICES.replace(PLACEHOLDER_ORDER_ID, additionalOrderId)).sendArrayRequest(listener);
    }
}
