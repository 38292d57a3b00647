/*
 * Base for the Robolectric tests. A static block fixes the server URL once per JVM, choosing a
 * free local port when "socialvr.server" is unset, and each test starts a stub HttpServer on that
 * port and stops it afterwards. The static helpers act as other users by sending GETs straight to
 * the server and pulling fields out of its JSON with a regex. loginApp also writes the login into
 * the app's SharedPreferences. waitUntil advances the main looper so the app's callbacks run
 * between checks.
 */
package com.drarerio.socialvr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.drarerio.socialvr.FrameUtils.StringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh stub server (stubs/server) for every test, on the port that the
 * app's setting "socialvr.server" names, and helpers that play the server's other users.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String SERVER;

    static {
        // The app reads the same property, so it has to be set before the first activity starts.
        if (System.getProperty("socialvr.server") == null) {
            // Port 0 asks the OS for a free port. The socket closes right away so the stub server
            // can bind that port later.
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("socialvr.server", "http://localhost:" + socket.getLocalPort());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        SERVER = System.getProperty("socialvr.server");
    }

    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        // The port is whatever follows the last colon, so the URL must end in the port: a URL
        // ending in ":51234" gives 51234.
        int port = Integer.parseInt(SERVER.substring(SERVER.lastIndexOf(':') + 1));
        // StubServer is looked up by name, so it must be on the test classpath in the default
        // package and have a static start(int) that answers an HttpServer.
        server = (HttpServer) Class.forName("StubServer").getMethod("start", int.class).invoke(null, port);
    }

    @After
    public void stopServer() throws Exception {
        // A delay of 0 stops the server at once and frees the port for the next test's server.
        server.stop(0);
    }

    /** A GET on the stub server, as another user's app would send it; answers the body. */
    protected static String get(String path, String... params) throws Exception {
        StringBuilder url = new StringBuilder(SERVER + path + "?");
        // params alternate name and value, so their count must be even. Values are URL-encoded and
        // a trailing '&' is left: path /a with "x", "1 2" gives /a?x=1+2&.
        for (int i = 0; i < params.length; i += 2) {
            url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole body one token, and an empty body answers the empty
            // string.
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    protected static String field(String json, String name) {
        // Captures the first value after "name": up to the next quote, comma or brace, with or
        // without quotes. {"user_id":"12","n":3} gives "12" for user_id and "3" for n, and a
        // missing key answers null.
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** Signs a user in on the server; answers {user_id, session_id, name}. */
    protected static String[] signIn(String googleId, String name) throws Exception {
        String json = get("/signin.php", "email", name + "@example.com", "name", name, "imageurl", "",
                "google_id", googleId, "device_registration_id", "device-" + googleId);
        // Tests and addPhoto rely on this order: index 0 is the user id, 1 the session id, 2 the
        // name.
        return new String[]{field(json, "user_id"), field(json, "session_id"), name};
    }

    /** Signs a user in on the server and stores the login in the app, as signing in does. */
    protected static String[] loginApp(String googleId, String name) throws Exception {
        String[] user = signIn(googleId, name);
        // commit writes synchronously, so an activity built next already sees the login.
        prefs().edit().putBoolean("loggedIn", true).putBoolean("registrationID", true)
                .putString("userId", user[0]).putString("sessionId", user[1])
                .putString("userName", name).putString("userImage", "")
                .putString("userEmail", name + "@example.com").commit();
        return user;
    }

    /** Registers a photo for a signed-in user; answers its id (the newest in the user's list). */
    protected static String addPhoto(String[] user, String name, String type) throws Exception {
        get("/upload_image.php", "user_id", user[0], "session_id", user[1], "user_name", user[2],
                "user_image_url", "", "image_url", SERVER + "/images/" + name + ".jpg", "image_type", type);
        String json = get("/user_profile.php", "user_id", user[0], "session_id", user[1], "user_profile_id", user[0]);
        // Only the text after the last "image_id" key is searched, so the answer is the newest
        // photo only if the profile lists photos oldest first.
        return field(json.substring(json.lastIndexOf("\"image_id\"")), "image_id");
    }

    /** The text of the message that the activity's last share chooser offers. */
    protected static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The activity must have started a chooser wrapping an ACTION_SEND, and either assertion
        // fails otherwise.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * From now on the server answers that path "true" with an empty list under that name, as a
     * backend with no more rows may; answers how many times it was asked.
     */
    protected AtomicInteger emptyPages(String path, final String list) {
        final AtomicInteger calls = new AtomicInteger();
        // The handler is registered on this test's server only, so the next test's fresh server
        // starts without it.
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = ("{\"status\":\"true\",\"" + list + "\":[]}").getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
                // The count rises only after the response is closed, so a test that sees it rise
                // knows the body was already sent.
                calls.incrementAndGet();
            }
        });
        return calls;
    }

    protected static SharedPreferences prefs() {
        // Uses the app's own file name and private mode (0), so values written here are the ones
        // the app reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences(StringUtils.PREFS_NAME, 0);
    }

    /** Runs the main looper (and its clock) until the condition holds: Retrofit answers there. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s of real time. Each round sleeps 10 ms and moves the looper clock 50
        // ms, so posts delayed by up to that much get to run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // fail throws, so a condition that never holds ends the test instead of looping
            // forever.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
