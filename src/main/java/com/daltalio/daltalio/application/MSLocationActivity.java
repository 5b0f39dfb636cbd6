/*
 * Turns on EasyContextActivity's location check in onCreate, so it is already in place at the
 * first onResume.
 */
package com.daltalio.daltalio.application;

import android.os.Bundle;

public class MSLocationActivity extends EasyContextActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGPSRequired(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
