package com.daltalio.daltalio.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Push callback
 */
public class PushCallback {

    /**
     * Push listener
     *
     */
    public interface PushListener {

        /**
         * On push
         */
        void onPush();
    }

    /**
     * List of push listeners
     */
    private static List<PushListener> listeners;

    /**
     * Add push listener
     *
     * @param listener Push listener
     */
    public synchronized static void addListener(PushListener listener) {
        // Created lazily. Both methods synchronize on the class, which guards the list. Adding the
        // same listener twice makes it fire twice.
        if (listeners == null)
            listeners = new ArrayList<>();
        listeners.add(listener);
    }

    /**
     * Remove push listener
     *
     * @param listener Push listener
     */
    public synchronized static void removeListener(PushListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    /**
     * Notifies push received. The listeners touch the UI, so they are called on the main thread,
     * whatever thread the push arrives on.
     */
    public static void notifyPushReceived() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverPush();
            }
        });
    }

    private synchronized static void deliverPush() {

        // A listener that throws is removed through the iterator, which avoids a
        // ConcurrentModificationException. It is not called again. Listeners are otherwise held
        // until they remove themselves.
        if(listeners != null) {
            Iterator<PushListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                PushListener listener = iterator.next();

                try {
                    listener.onPush();
                } catch (Exception e) {

                    Log.e("PushCallback", e.getMessage());
                    e.printStackTrace();

                    iterator.remove();
                }
            }
        }

    }
}
