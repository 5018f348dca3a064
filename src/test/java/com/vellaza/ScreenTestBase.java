/*
 * Gives each screen test a fresh task server on a free local port, points the app at it through a
 * system property and writes a signed-in user into the app's preferences before the test runs. A
 * test may swap in another server midway with serve, or with answer for fixed bodies. Both rewrite
 * the base URL. After the test, stopServer stops whichever servers the fields then hold and clears
 * the property. Answers come back on the main looper, so tests drive it with waitUntil and idle
 * and read screens through texts.
 */
package com.vellaza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.vellaza.baselib.ApiClient;
import com.vellaza.baselib.ui.ProgressDialogHelper;
import com.vellaza.baselib.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import taskserver.TaskServer;

/**
 * Runs each test against its own stand-in task server, serving src/test/resources/data/tasks.json,
 * with that data's user signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    /**
     * These must match the user in the data file, or the server will not accept the session.
     */
    protected static final String TOKEN = "t0k3n";
    protected static final String MOBILE = "5550100";
    protected static final String NAME = "Ravi Kumar";

    protected TaskServer server;
    /**
     * Set only by answer. It stays null otherwise, which stopServer checks before stopping it.
     */
    private HttpServer fixed;

    @Before
    public void startServer() {
        // The path is relative to the working directory the tests run from.
        serve(Paths.get("src/test/resources/data/tasks.json"));
        PreferenceHelper preferences = new PreferenceHelper(RuntimeEnvironment.getApplication());
        preferences.putString(PreferenceHelper.TOKEN, TOKEN);
        preferences.putString(PreferenceHelper.MOBILE_NUMBER, MOBILE);
        preferences.putString(PreferenceHelper.NAME, NAME);
    }

    /** Serves the data file on a new stand-in server and points the app at it. */
    protected void serve(Path dataFile) {
        // Port 0 lets the system pick a free port. getPort then reports the one chosen, and that
        // port is built into the base URL.
        server = TaskServer.start(0, dataFile);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/");
    }

    /** Points the app at a server that answers each path with its fixed JSON, as a server may. */
    protected void answer(Map<String, String> bodies) throws IOException {
        // Port 0 again picks a free port, and a backlog of 0 uses the system default.
        fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", exchange -> {
            // The body is looked up by path alone, so the method and query string do not matter.
            // For example, "/tasks/9" is answered whether it is read or posted to.
            byte[] body = bodies.get(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixed.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + fixed.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        // The progress dialog helper is static, so a dialog left open would carry into the next
        // test.
        ProgressDialogHelper.dismiss();
        // This stops the server the field holds now, which may be one that a test started in place
        // of the first.
        server.stop();
        if (fixed != null) {
            fixed.stop(0);
        }
        // Clearing the property stops the next test from reaching a port that is now closed.
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
    }

    /** Runs the main looper, where the server's answers arrive, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is in real time, because the answers come from real threads.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The timeout is checked before each idle, so a condition that never holds fails after
            // about 10 seconds instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            try {
                // The short real pause gives the server and network threads time to deliver, since
                // idling alone does not advance them.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs the layout and callbacks queued by the last
        // answer, so the views are current when the test reads them.
        idle();
    }

    /** Runs what is due on the main looper, layout passes included. */
    protected static void idle() {
        // Each call advances 20 ms of virtual main-looper time and runs whatever falls due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits for a toast and returns its text. */
    protected static String awaitToast() {
        // Any toast satisfies this, including one left over from earlier in the test. Callers
        // reset ShadowToast first when that matters.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the shown text views under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // The walk is depth first and pre-order, so a parent's text comes before its children's.
        // Empty texts and hidden branches are left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
