// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase instance ID): started with
// the action "com.google.firebase.INSTANCE_ID_EVENT", as the system does when the token changes, it
// calls onTokenRefresh on a worker thread.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseInstanceIdService extends Service {

    private static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final boolean refresh = intent != null && ACTION_TOKEN_REFRESH.equals(intent.getAction());
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    onTokenRefresh();
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
