package example.guomen;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

/** Test helper: the backend stand-in (started through AppStart.backend) and the data a test needs there. */
public final class Backend {
    static final AtomicInteger SEQ = new AtomicInteger();

    /** Starts the stand-in, seeding an empty data file with goods, questions, a notice and the property info. */
    public static void start() throws Exception {
        Path data = Paths.get("target/lockservice.json");
        if (!Files.exists(data)) Files.writeString(data, "{\"products\":[{\"id\":\"1\",\"uuid\":\"p1\",\"name\":\"一个月\","
                + "\"price\":\"10\",\"period\":\"30\"}],\"questions\":[{\"id\":\"1\",\"title\":\"如何开锁\",\"detail\":\"点击开锁\"}],"
                + "\"notices\":{\"1ffa2d\":\"欢迎使用\"},\"wuye\":{\"phone\":\"10000\",\"name\":\"物业\",\"ekey_order_enabled\":1}}");
        AppStart.backend();
    }

    /** Posts form fields (name, value, ...) to the stand-in through the proxy; returns the body. */
    public static String post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.lockservice.example" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString("UTF-8");
        }
    }

    /** The last verification code the stand-in printed for this user. */
    public static String code(String username) throws Exception {
        String mark = "*** verification code for " + username + " ";
        String code = null;
        for (String line : Files.readAllLines(Paths.get("target/lockservice.log")))
            if (line.startsWith(mark)) code = line.substring(line.lastIndexOf(' ') + 1);
        return code;
    }

    /** A new 11-digit user name no test has used. */
    public static String newUser() {
        return String.format("1%05d%05d", ProcessHandle.current().pid() % 100000, SEQ.incrementAndGet());
    }

    /** Registers an account straight at the stand-in (as the register screens do) and returns its name. */
    public static String account(String password) throws Exception {
        String user = newUser();
        post("/submit_account_reset_pw", "username", user); // no code: not registered yet
        long ts = System.currentTimeMillis();
        post("/api/user/sbaandroid", "username", user, "timestamp", "" + ts,
                "sign", until.MD5Util.MD532Lower("SIGN_KEY_PLACEHOLDER" + ts + user + "SIGN_KEY_PLACEHOLDER"));
        post("/user_register", "username", user, "password", password, "code", code(user), "nickname", "n" + user.substring(7),
                "phone_info", "");
        return user;
    }

    /** Sets up a lock for the account, as activitypackage.AddLock posts it. */
    public static void device(String user, String password, String deviceId, String mac, String keyHex, String typecode)
            throws Exception {
        post("/setup_device", "username", user, "password", password, "device_id", deviceId, "mac", mac,
                "device_battery", "500", "device_version", "1", "device_typecode", typecode, "key", keyHex,
                "device_location", "0.0,0.0", "device_name", "门" + deviceId);
    }

    /** The stand-in's saved data. */
    public static String data() {
        try {
            return Files.readString(Paths.get("target/lockservice.json"));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Changes the stand-in's data file in one step; the stand-in reads it at its next request. */
    public static void edit(java.util.function.UnaryOperator<String> change) throws Exception {
        Path tmp = Paths.get("target/lockservice.json.edit");
        Files.writeString(tmp, change.apply(data()));
        Files.move(tmp, Paths.get("target/lockservice.json"), java.nio.file.StandardCopyOption.ATOMIC_MOVE);
    }

    /** Runs the main looper, 100 ms of its clock per step, until the condition holds or the steps run out. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    private Backend() {
    }

}
