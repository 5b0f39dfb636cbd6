package com.daltalio.daltalio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import com.daltalio.daltalio.api.model.User;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.VolleyHelper;
import com.daltalio.manestreemapi.DaltalioApi;
import com.daltalio.manestreemapi.api.RequestBuilder;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubClient;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the app as Android starts it (the manifest's MSApplication) under
 * Robolectric, talking to the stand-in server (stubs/server), which runs once for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected static StubServer server;
    private static final AtomicInteger COUNT = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StubServer(0);
            StubClient.use(server.getUrl());
        }
    }

    /**
     * ButterKnife's @OnClick listeners take no click until a re-enable they post to the main looper
     * has run; Robolectric drops what is still queued when a test ends, so each test starts with
     * clicks enabled, as on a device.
     */
    @Before
    public void enableButterKnifeClicks() throws Exception {
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /**
     * At each start the Facebook SDK asks Play services for the advertising id and waits for the
     * binding without a time limit. A device without Play services refuses the binding; Robolectric
     * accepts it and never answers, so the waiting AsyncTask thread is let go after each test
     * (the SDK takes the interrupt as "no id").
     */
    @After
    public void releaseFacebookWaits() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals("com.facebook.internal.AttributionIdentifiers")) {
                    thread.getKey().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * The app keeps its Volley queues for the whole process. Robolectric drops what is still queued
     * on the main looper when a test ends, Volley's replies among them; Volley then takes a dropped
     * request as still in flight and holds back every later request for the same method and URL.
     * A device never drops them, so each test ends the queues here and the next one builds fresh
     * queues (replies still on their way are cancelled and reach no listener).
     */
    @After
    public void dropRequestQueue() throws Exception {
        Field instance = RequestBuilder.class.getDeclaredField("msInstance");
        instance.setAccessible(true);
        RequestBuilder builder = (RequestBuilder) instance.get(null);
        if (builder != null) {
            builder.getRequestQueue().cancelAll(request -> true);
            builder.getRequestQueue().stop();
            instance.set(null, null);
        }
        // The same for the app's queue of Google web service calls.
        Field helper = VolleyHelper.class.getDeclaredField("mInstance");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            VolleyHelper.getRequestQueue().cancelAll(request -> true);
            VolleyHelper.getRequestQueue().stop();
            helper.set(null, null);
        }
    }

    /** Volley's network threads still serving a request queue (each queue starts four). */
    protected static int volleyNetworkThreads() throws Exception {
        Field quit = NetworkDispatcher.class.getDeclaredField("mQuit");
        quit.setAccessible(true);
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher && thread.isAlive() && !quit.getBoolean(thread)) count++;
        }
        return count;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** A fresh e-mail address, so tests don't meet each other's accounts on the shared server. */
    protected static String newEmail() {
        return "user" + COUNT.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /** Registers an account through the API as JoinActivity does and stores it as the current user. */
    protected static User signUp(String email, String password) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        UsersAPI.registerUser(app(), email, "+4512345678", password, "Anna", "Berg", email, "female", new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                answer[0] = jsonObject;
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
            }

            @Override
            public void onFailure(int i, String s) {
                fail("register failed: " + i + " " + s);
            }
        });
        waitFor(() -> answer[0] != null);
        Preferences.setCurrentUser(app(), answer[0]);
        User user = Preferences.getCurrentUser(app());
        assertNotNull(user);
        return user;
    }

    protected static User signUp() throws Exception {
        return signUp(newEmail(), "secret123");
    }

    /** What an API call answered: an object, an array, or the failure's status code. */
    protected static final class Answer {
        JSONObject object;
        JSONArray array;
        Integer failure;
    }

    /** Calls the API through the app's client, as the app does, and waits for the answer. */
    protected static Answer call(Consumer<RequestListener> request) throws Exception {
        Answer answer = new Answer();
        boolean[] done = new boolean[1];
        request.accept(new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                answer.object = jsonObject;
                done[0] = true;
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                answer.array = jsonArray;
                done[0] = true;
            }

            @Override
            public void onFailure(int code, String message) {
                answer.failure = code;
                done[0] = true;
            }

            @Override
            public void onNotAuthenticated() {
                answer.failure = 401;
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return answer;
    }

    /** This device's installation record on the server (the installation route answers with it). */
    protected static JSONObject installationOnServer() throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(server.getUrl() + "/installations").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("installation_id", DaltalioApi.getDeviceId(app())).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    /** The visible alert shown last (loading dialogs are left out). */
    protected static AlertDialog latestAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    /** The message of the alert on screen, or null. */
    protected static String alertMessage() {
        AlertDialog dialog = latestAlert();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The next activity the app asked Android to start, or null. */
    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts an activity the way Android would for the intent, through resume. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    /**
     * Android hands a camera's file address to the media store's scanner on the way out; the
     * device's scanner is not here, and this one leaves the address as it is.
     */
    public static class MediaScanner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
