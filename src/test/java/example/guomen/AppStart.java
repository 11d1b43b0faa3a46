package example.guomen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.Socket;

/**
 * The start: does the host's part under Robolectric. It starts the backend stand-in (stubs/server) when nothing
 * answers on the proxy port, builds the manifest's launcher activity (LandActivity, or the drawer MainActivity
 * with -Dstart=drawer) through the real Application, with one unbound stand-in lock (stubs/device) in reach,
 * and prints the visible texts of its window in order.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        backend();
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts `java stubs/server/LockService.java PORT target/lockservice.json` unless the port already answers. */
    public static synchronized void backend() {
        int port = Integer.getInteger("http.proxyPort", 18080);
        if (answers(port)) return;
        try {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process server = new ProcessBuilder(java, "stubs/server/LockService.java", String.valueOf(port),
                    "target/lockservice.json").redirectErrorStream(true)
                    .redirectOutput(new File("target/lockservice.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; i < 300 && !answers(port); i++) Thread.sleep(100);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    private static boolean answers(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void start() {
        lockdevice.FakeLock.install("Sk000001", "C8:FD:19:00:00:01", "000102030405060708090a0b0c0d0e0f", "0101", "01fe", false);
        Class<? extends Activity> launcher = "drawer".equals(System.getProperty("start"))
                ? com.example.yyj.drawerlyoutdome.MainActivity.class : activitypackage.LandActivity.class;
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + launcher.getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println(shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
