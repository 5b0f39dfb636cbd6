/*
 * Drives the API library's user calls against a StubServer that each test starts on a free port,
 * with StubClient pointed at its URL. The tests check the stored session token, a decrypted field,
 * the unauthorized-user broadcast, serialization of the JSON wrappers and an image upload. Answers
 * arrive through RequestListener callbacks on the main looper. Each test therefore waits in await,
 * which idles the Robolectric main looper until the Result or receiver holds an answer. setUp
 * routes the client to the server before initialising DaltalioApi for the user app, and tearDown
 * stops the server.
 */
package com.daltalio.manestreemapi;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.daltalio.manestreemapi.api.ApiConstants;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.SessionCache;
import com.daltalio.manestreemapi.api.calls.ManeAPI;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.daltalio.manestreemapi.json.EasyJSONArray;
import com.daltalio.manestreemapi.json.EasyJSONObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.Callable;

import stubserver.StubClient;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The API library as the app calls it, against the stand-in server over TLS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiServerTest {

    private StubServer server;
    private Context context;

    /** Keeps what the request answered. */
    private static class Result extends RequestListener {
        /**
         * object is set only by a JSONObject success. A JSONArray answer is dropped, so such a
         * call leaves both fields null and await fails on its deadline.
         */
        JSONObject object;
        String failure;

        @Override
        public void onSuccess(JSONObject jsonObject) {
            object = jsonObject;
        }

        @Override
        public void onSuccess(JSONArray jsonArray) {
        }

        @Override
        public void onFailure(int responseCode, String errorMessage) {
            // The code and message are joined with a space: code 401 with message "x" gives "401
            // x". profileImageUploadsOverTls uses this text as its assertion message.
            failure = responseCode + " " + errorMessage;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and getUrl then reports the one actually bound.
        server = new StubServer(0);
        StubClient.use(server.getUrl());
        context = RuntimeEnvironment.getApplication();
        DaltalioApi.getInstance(context).initForUserApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        // fail throws an AssertionError, which is what ends the loop once the 10 s deadline
        // passes.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("no answer in time");
            // Callbacks posted to the main looper run only when it is idled, so without this step
            // the condition could never become true.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private Result login() throws Exception {
        final Result result = new Result();
        UsersAPI.loginUser(context, "anna@example.com", "anna1234", result);
        // Waiting for either outcome lets a failed login return at once instead of running into
        // the deadline.
        await(() -> result.object != null || result.failure != null);
        return result;
    }

    @Test
    public void loginStoresTheSessionToken() throws Exception {
        Result result = login();
        // The token kept by SessionCache must equal the session_token in the login answer.
        assertEquals(result.object.getString("session_token"), SessionCache.getAuthToken(context));
    }

    @Test
    public void firstNameLookupDecrypts() throws Exception {
        final Result result = new Result();
        UsersAPI.getFirstName(context, "anna@example.com", result);
        await(() -> result.object != null || result.failure != null);
        assertEquals("Anna", result.object.getString("first_name"));
    }

    @Test
    public void unknownTokenBroadcastsSessionExpired() throws Exception {
        // A one-element array lets the anonymous receiver hand the intent back, because the lambda
        // and inner class can only capture effectively final locals.
        final Intent[] received = new Intent[1];
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received[0] = intent;
            }
        }, new IntentFilter(ApiConstants.BROADCAST_UNAUTHORIZED_USER));
        // The server knows no session with this token, so it rejects the call, and the library
        // sends the unauthorized broadcast.
        SessionCache.setAuthToken(context, "no-such-session");
        UsersAPI.getUserMe(context, new Result());
        await(() -> received[0] != null);
        // Slip: the conversations call alone didn't link its listener, so it broadcast nothing.
        received[0] = null;
        ManeAPI.getConversations(context, new Result());
        await(() -> received[0] != null);
    }

    /** Slip: the wrappers are Serializable, but their org.json field was not. */
    @Test
    public void jsonWrappersSurviveSerialization() throws Exception {
        // Each wrapper is written and read back through Java serialization. Comparing toString
        // output checks that the nested object and array contents come back intact.
        EasyJSONObject object = EasyJSONObject.createObject("{\"name\":\"Anna\",\"tags\":[1,2]}");
        EasyJSONArray array = EasyJSONArray.create("[{\"a\":1},\"b\"]");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
            out.writeObject(array);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals(object.toString(), in.readObject().toString());
            assertEquals(array.toString(), in.readObject().toString());
        }
    }

    @Test
    public void profileImageUploadsOverTls() throws Exception {
        // Logging in first stores a session token in SessionCache for the upload request.
        login();
        final Result result = new Result();
        UsersAPI.setUserProfileImage(context, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), result);
        await(() -> result.object != null || result.failure != null);
        assertTrue(String.valueOf(result.failure), result.object.getString("profile_pic").startsWith(server.getUrl() + "/media/"));
    }
}
