package com.daltalio.daltalio.activities.order.request;

import android.os.Bundle;

import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.fragments.settings.EditPaymentFragment;

/**
 * Saves a payment card from the order confirmation. It hosts the settings' EditPaymentFragment,
 * which finishes this screen with RESULT_OK and "reload" true once the card is saved; back
 * finishes it with RESULT_CANCELED.
 */
public class PaymentDetailsActivity extends EasyContextActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new EditPaymentFragment()).commit();
        }
    }
}
