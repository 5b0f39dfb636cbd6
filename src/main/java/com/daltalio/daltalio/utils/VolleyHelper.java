/*
 * Lazily creates one Volley request queue on the application context and hands the same queue to
 * every caller.
 */
package com.daltalio.daltalio.utils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.daltalio.daltalio.application.MSApplication;

public class VolleyHelper {
    private static VolleyHelper mInstance= null;
    /**
     * Static and set only inside the constructor, so getRequestQueue calls getInstance first;
     * otherwise this field could still be null.
     */
    private static RequestQueue mRequestQueue;

    private VolleyHelper(){
        mRequestQueue = Volley.newRequestQueue(MSApplication.getAppContext());
    }

    private static VolleyHelper getInstance(){
        if(mInstance == null){
            mInstance = new VolleyHelper();
        }
        return mInstance;
    }

    public static RequestQueue getRequestQueue(){
        // Make sure the queue has been created
        getInstance();
        return mRequestQueue;
    }
}
