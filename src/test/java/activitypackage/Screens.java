package activitypackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import example.guomen.Backend;
import example.guomen.R;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Test helper for the account and information screens. */
final class Screens {
    static final AtomicInteger SEQ = new AtomicInteger();
    static Intent last;

    /** A new phone number (matching both of Register's phone patterns) no test has used. */
    static String phone() {
        return String.format("13%09d", (System.currentTimeMillis() * 100 + SEQ.incrementAndGet() % 100) % 1_000_000_000L);
    }

    /** Registers a phone-number account straight at the stand-in; returns its name. */
    static String account(String password) throws Exception {
        return account(phone(), password);
    }

    static String account(String user, String password) throws Exception {
        long ts = System.currentTimeMillis();
        Backend.post("/api/user/sbaandroid", "username", user, "timestamp", "" + ts,
                "sign", until.MD5Util.MD532Lower("SIGN_KEY_PLACEHOLDER" + ts + user + "SIGN_KEY_PLACEHOLDER"));
        Backend.post("/user_register", "username", user, "password", password, "code", Backend.code(user), "nickname", "n" + user.substring(7));
        return user;
    }

    interface Job {
        void run() throws Exception;
    }

    /** Runs the job while the app's HTTP calls reach a server on this machine that gives every request this reply. */
    static void replying(int status, String body, Job job) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(status, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            job.run();
        } finally {
            System.setProperty("http.proxyPort", port);
            server.stop(0);
        }
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Stores the credentials as LandActivity does after a login. */
    static void loggedIn(String user, String password) {
        prefs("user1").edit().putString("username", user).putString("password", password).commit();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return Backend.waitFor(condition, 200);
    }

    /** Waits for the screen the activity starts, checks its class and builds it from that intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        ShadowActivity shadow = shadowOf(from);
        assertTrue(waitFor(() -> shadow.peekNextStartedActivity() != null));
        last = shadow.getNextStartedActivity();
        assertEquals(type.getName(), last.getComponent().getClassName());
        return Robolectric.buildActivity(type, last).setup().get();
    }

    /** Logs in through the login screen; returns the intent it starts (null when it starts none). */
    static Intent logIn(String user, String password) throws Exception {
        LandActivity land = Robolectric.buildActivity(LandActivity.class).setup().get();
        type(land, R.id.user, user);
        type(land, R.id.pwd, password);
        int toasts = ShadowToast.shownToastCount();
        click(land, R.id.land);
        waitFor(() -> shadowOf(land).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        return shadowOf(land).getNextStartedActivity();
    }

    private Screens() {
    }
}
