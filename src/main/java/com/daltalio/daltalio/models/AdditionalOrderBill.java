package com.daltalio.daltalio.models;

import android.support.annotation.NonNull;
import android.util.Log;

import com.daltalio.daltalio.api.model.OrderService;

/**
 * A Bill subclass for use in creating additional order receipts
 *
 * Complementary bill class for use in more specific circumstances.
 *
 */
public class AdditionalOrderBill extends Bill {

    /**
     * Identifier supplied at construction; the class never changes it afterwards.
     */
    private String additionalOrderId;

    public AdditionalOrderBill(@NonNull String additionalOrderId) {
        this.additionalOrderId = additionalOrderId;
    }

    /**
     * creates service from passed orderService and adds to itself
     */
      public AdditionalOrderBill addOrderService(@NonNull OrderService orderService) {
        // Any exception while building the service is logged and swallowed. The bill then stays
        // unchanged, and callers can still chain further adds.
        try {
            // Type is -1 when there is no provider service, which Service.getTypeString shows as
            // the custom label.
            Service s = new Service(orderService.getName(), orderService.getPrice().doubleValue(),
                    orderService.getProviderService() != null ? orderService.getProviderService().getType() : -1,
                    orderService.getId());
            // Without a provider service the duration stays at its default of 0.
            if (orderService.getProviderService() != null)
                s.setDuration(orderService.getProviderService().getDuration());
            this.putServiceOnBill(s);
        } catch (Exception e) {
            Log.e("ADD_ORDER_BILL", "ex: " + e.getLocalizedMessage());
        }
        return this;
    }

    public String getAdditionalOrderId() {
        return additionalOrderId;
    }

}
