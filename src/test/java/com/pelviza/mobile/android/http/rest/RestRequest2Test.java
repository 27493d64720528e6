/*
 * Sends the app's REST requests to a JDK HttpServer on a loopback port and checks, through one
 * shared event log, what reached the server and which callbacks ran on which thread. Each test
 * starts a new server and points the saved server URL, post-logon URL and API version at it. It
 * then idles Robolectric's main looper until the expected events arrive. Other tests use a port
 * with no listener for connection failures, a 400 plain-text reply for the error dialog, and a
 * one-time 401 for the logon-and-resend path.
 */
package com.pelviza.mobile.android.http.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.http.rest.activity.ActivityRestCallback;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logon.ServerLogonInfo;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.SharedLogonInfoStore;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Requests through the app's HTTP stack against a loopback server started here. */
@RunWith(RobolectricTestRunner.class)
public class RestRequest2Test {

    /**
     * A new server per test, stopped in stopServer.
     */
    private HttpServer server;
    private String base;
    /**
     * Written from the server's handler thread, the request's background thread and the main
     * looper, hence the synchronized list; tests compare its exact order.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** The next request to .../expired gets a 401, as when the session has run out. */
    private final AtomicBoolean expired = new AtomicBoolean(true);

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; base is built later from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads the body to its end so the logged line holds what the client sent; a GET logs
            // an empty body after the trailing space.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            String path = exchange.getRequestURI().getPath();
            events.add("server " + exchange.getRequestMethod() + " " + path + " " + body.toString("UTF-8"));
            // The || short-circuits, so the expired flag is consumed only by paths ending in
            // /expired, while /unauthorized paths get 401 every time.
            int code = path.endsWith("/unauthorized") || (path.endsWith("/expired") && expired.getAndSet(false)) ? 401 : 200;
            byte[] reply = "<Reply/>".getBytes(StandardCharsets.UTF_8);
            // Replies other than the refusal carry this vendor media type, which Recorder writes
            // back into the log from r.mediaType.
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.pelviza.home+xml");
            if (path.endsWith("/refused")) {
                // As the server stand-in refuses a call: a plain-text reason.
                code = 400;
                reply = "No timecard for this period".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain");
            }
            // The exact length is sent before the body, so the client receives a fixed-length
            // body.
            exchange.sendResponseHeaders(code, reply.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(reply); }
        });
        server.start();
        // problems is static, so it is cleared here to keep one test's entries out of the next.
        ProbeActivity.problems.clear();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // As after a logon: the typed server, its post-logon URL and the server's API version.
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.setServerUrl(app, base);
        // Both the typed and post-logon URLs point at the loopback server, so relative paths such
        // as /bridge/rest/logon reach it.
        new SharedLogonInfoStore().saveLogon(app, new ServerLogonInfo(AppPreferences.getServerUrl(app), base, true, true));
        // This is the value that replaces {apiversion} in request paths, as the logged paths show.
        AppPreferences.setApiVersion(app, "1.0");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls until the log holds count entries or 15 seconds pass, idling the main looper each
     * round so callbacks posted to the UI thread run. A last idle drains anything posted after the
     * count was reached. A timeout returns without failing and leaves the assertion to report.
     */
    private void await(int count) {
        long end = System.currentTimeMillis() + 15000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same polling on ProbeActivity.problems with a 20 second limit, and no final idle.
     */
    private void awaitProblem() {
        long end = System.currentTimeMillis() + 20000;
        while (ProbeActivity.problems.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /** Records the step and whether it ran on the main thread. */
    private class Recorder extends RestListenerAdapter {
        /**
         * The single status this listener accepts; when several listeners are given, only the one
         * whose accepts matches logs anything.
         */
        private final Status claimed;
        Recorder(Status claimed) { this.claimed = claimed; }
        @Override public boolean accepts(Status status) { return claimed.equals(status); }
        @Override public void onResponseInBackground(Context c, Class<? extends Context> t, RESTResponse r) {
            // Logs whether this step ran on the main thread; the tests expect false here and true
            // for onSuccess.
            events.add(claimed.getCode() + " background " + (Looper.myLooper() == Looper.getMainLooper()));
        }
        @Override public void onSuccess(Context c, Class<? extends Context> t, RESTResponse r) {
            events.add(claimed.getCode() + " ui " + (Looper.myLooper() == Looper.getMainLooper()) + " " + r.mediaType);
        }
    }

    @Test
    public void getReachesTheHandlerClaimingItsStatusBackgroundThenUi() {
        Context app = RuntimeEnvironment.getApplication();
        // Of the two listeners only the 200 one matches, so three events follow: the server's
        // line, its background step, then its UI step.
        RestRequestFactory2.executeXml(app, Method.GET, "/bridge/rest/logon?ShowMode=true", null, null, null,
                Arrays.asList(new Recorder(Status.CLIENT_ERROR_NOT_FOUND), new Recorder(Status.SUCCESS_OK)), null);
        await(3);
        assertEquals(Arrays.asList("server GET /bridge/rest/logon ", "200 background false",
                "200 ui true application/vnd.pelviza.home+xml"), events);
    }

    @Test
    public void postBodyAndApiVersionArriveAsSent() {
        Context app = RuntimeEnvironment.getApplication();
        // {apiversion} is filled from the saved preference, and 5 is the id handed back to the
        // handler.
        new RestRequest3(Method.POST, "/bridge/timecard/rest/{apiversion}/timecard", null, "<Timecard id=\"7\"/>",
                new ResponseHandlerAdapter() {
                    @Override public void handleSuccessResponse(int id, RESTResponse r, int code, Context c) {
                        events.add("success " + id + " " + code);
                    }
                }, 5, app).execute();
        await(2);
        assertEquals(Arrays.asList("server POST /bridge/timecard/rest/1.0/timecard <Timecard id=\"7\"/>", "success 5 200"),
                events);
    }

    @Test
    public void unauthorizedRaisesTheUnauthorizedEvent() {
        Context app = RuntimeEnvironment.getApplication();
        // The observer goes on the app-wide instance and logs each event; contains is used because
        // other events may land in the log too.
        KronosMobile.getInstance().addObserver((o, data) -> events.add("event " + ((SessionData) data).getEvent()));
        RestRequest3 request = new RestRequest3("/bridge/rest/unauthorized", 0, app, new ResponseHandlerAdapter());
        request.setSilent(true);
        request.execute();
        await(2);
        assertTrue(events.toString(), events.contains("event " + SessionData.SessionEvent.UNAUTHORIZED_RESPONSE));
    }

    /** Stands in for a screen: records the server problems handed to it. */
    public static class ProbeActivity extends KMActivity {
        @Override protected void handleIntent(Timestamped bean) {}
        /**
         * Static so the test reads it without a reference to the screen. Server problems record
         * the bare request id, authentication prefixes it with "logon " so the two paths can be
         * told apart.
         */
        static final List<String> problems = Collections.synchronizedList(new ArrayList<String>());
        @Override public void handleServerProblem(String fetcherId, String responseText) {
            problems.add(fetcherId);
        }
        @Override public void handleAuthentication(String fetcherId, String responseText) {
            problems.add("logon " + fetcherId);
        }
    }

    @Test
    public void connectionFailureReachesHandleServerProblem() throws Exception {
        int port;
        // Binding a socket to port 0 and closing it leaves a local port with no listener, so the
        // request's connection fails.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        // The screen is only created, not set up, and still receives the failure.
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).get();
        RestRequest2 request = RestRequestFactory2.executeXml(activity, Method.GET, "http://127.0.0.1:" + port + "/bridge/rest/logon",
                null, null, null, Arrays.asList(new Recorder(Status.SUCCESS_OK)), null);
        awaitProblem();
        assertEquals(Arrays.asList(request.getId()), ProbeActivity.problems);
        // After a connection failure the request stays registered under its id, and no listener
        // step is logged.
        assertEquals(request, RestRequest2.find(request.getId()));
        assertTrue(events.isEmpty());
    }

    @Test
    public void plainTextRefusalIsShownInTheServerErrorDialog() {
        // Set up fully, so ActivityRestCallback has a running screen to show its dialog on.
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        RestRequestFactory2.executeXml(activity, Method.GET, "/bridge/timecard/rest/{apiversion}/refused",
                null, null, null, Arrays.asList(new ActivityRestCallback(activity, true)), null);
        // Polls for the first dialog instead of an event, for up to 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No timecard for this period",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** A screen with the app's own server-problem handling. */
    public static class ScreenActivity extends KMActivity {
        @Override protected void handleIntent(Timestamped bean) {}
    }

    @Test
    public void backLeavesTheServerRetryQuestionOpen() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        AppPreferences.setUsername(RuntimeEnvironment.getApplication(), "aclark");
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        RestRequestFactory2.executeXml(activity, Method.GET, "http://127.0.0.1:" + port + "/bridge/rest/logon",
                null, null, null, Arrays.asList(new Recorder(Status.SUCCESS_OK)), null);
        long end = System.currentTimeMillis() + 20000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // KMActivity's own server-problem handling asks this retry question when the server cannot
        // be reached.
        assertEquals(activity.getString(R.string.server_not_found_retry_question),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Back must not dismiss the question: it is still showing after the looper runs.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void unclaimed401GoesToTheScreensLogonAndIsSentAgainAfterIt() {
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).get();
        RestRequest2 request = RestRequestFactory2.executeXml(activity, Method.GET, "/bridge/modules/rest/{apiversion}/expired",
                null, null, null, Arrays.asList(new Recorder(Status.SUCCESS_OK)), null);
        // No listener claims 401, only 200, so the response goes to the screen's
        // handleAuthentication.
        awaitProblem();
        assertEquals(Arrays.asList("logon " + request.getId()), ProbeActivity.problems);
        // Reporting a successful logon sends the same request again; the expired flag was used by
        // the first GET, so the second gets 200 and four events follow.
        RestRequest2.completeAuthentication(request.getId(), true);
        await(4);
        assertEquals(Arrays.asList("server GET /bridge/modules/rest/1.0/expired ", "server GET /bridge/modules/rest/1.0/expired ",
                "200 background false", "200 ui true application/vnd.pelviza.home+xml"), events);
        // Once the resent request completes, it is no longer registered under its id.
        assertNull(RestRequest2.find(request.getId()));
    }
}
