/*
 * Base for Robolectric tests that run the app against CmeServer, which is started once per JVM and
 * passed to the app through the cme.server.url system property. Helpers send one of the app's real
 * requests and wait for its callback while the main looper is pumped, so Volley's replies are
 * delivered. serve swaps the application's queue for one whose network returns a fixed reply.
 * stopQueue stops whatever queue is current after each test, so its worker threads don't outlive
 * the test.
 */
package com.welvivio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.welvivio.bean.BaseBean;
import com.welvivio.bean.ErrorBean;
import com.welvivio.network.NetworkRequestes;
import com.welvivio.network.ResponseCallback;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.CmeServer;

/**
 * Runs the app under Robolectric against the server stand-in, started once on this machine; the
 * cme.server.url setting points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static CmeServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The static server survives across test classes in one JVM, so only the first class
        // starts it.
        if (server == null) {
            server = CmeServer.start();
            System.setProperty("cme.server.url", server.baseUrl());
        }
    }

    @After
    public void stopQueue() {
        CmeApplication.getInstance().getRequestQueue().stop();
    }

    /**
     * Runs the main looper until the condition holds, while replies arrive on other threads.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline. Each pass sleeps 20 ms and then idles the main looper, because
        // Volley posts its callbacks there and they run only when the looper is idled.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Registers a new account through the app's own request; its session is then stored.
     */
    protected static String registerUser() throws InterruptedException {
        // A random eight-character prefix makes each address new, so repeated runs never reuse an
        // existing account.
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("first_name", "Ann");
        form.put("last_name", "Lee");
        form.put("credentials", "MD");
        form.put("email", email);
        form.put("password", "secret1");
        form.put("password_confirm", "secret1");
        Object[] reply = call(callback -> NetworkRequestes.getInstance()
                .register(RuntimeEnvironment.getApplication(), form, callback));
        if (reply[0] instanceof ErrorBean) {
            throw new AssertionError(((ErrorBean) reply[0]).getError());
        }
        return email;
    }

    protected interface Request {
        void send(ResponseCallback callback);
    }

    /**
     * Sends one of the app's requests and waits for what reaches its callback: a bean or an
     * ErrorBean, in the first cell.
     */
    protected static Object[] call(Request request) throws InterruptedException {
        // Cell 1 is the done flag and cell 0 holds the bean or error. The bean can't serve as the
        // flag itself, because a success with null data would look like no reply yet.
        final Object[] reply = new Object[2];
        request.send(new ResponseCallback() {
            @Override
            public void onSuccess(BaseBean data) {
                reply[0] = data;
                reply[1] = true;
            }

            @Override
            public void onError(ErrorBean error) {
                reply[0] = error;
                reply[1] = true;
            }
        });
        waitFor(() -> reply[1] != null);
        return reply;
    }

    /**
     * Answers every later request of the app with this reply, in place of the server.
     */
    protected static void serve(String body, Header... headers) {
        // The network lambda ignores the request and answers 200 with the given body and headers,
        // and NoCache makes every request reach it. The new queue is started, the old one is
        // stopped, and the new one is written into the private field by reflection.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> new NetworkResponse(200,
                body.getBytes(StandardCharsets.UTF_8), false, 0, Arrays.asList(headers)));
        queue.start();
        CmeApplication.getInstance().getRequestQueue().stop();
        ReflectionHelpers.setField(CmeApplication.getInstance(), "requestQueue", queue);
    }

    /**
     * True when the analytics stand-in got a page view of that screen.
     */
    protected static boolean pageViewSent(String screen) {
        // Searches Robolectric's captured log under the analytics tag for a message that contains
        // the marker followed by the screen name.
        return ShadowLog.getLogsForTag("GAv4").stream().anyMatch(log -> log.msg.contains("&cd=" + screen));
    }
}
