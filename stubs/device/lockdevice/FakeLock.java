/*
 * Keeps a registry of fake locks for each Robolectric application, keyed by upper-case address.
 * When the application changes, install empties the registry and starts one advertise loop, which
 * reschedules itself only while that application stays current. Each connectGatt is answered by
 * connected, which wraps the app's callback in a Session. The Session works out read values and
 * write statuses itself, keeps the fff4 token and the settings flag per connection, clears both on
 * disconnect, and updates the public result fields that tests check.
 */
package lockdevice;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in lock device for Robolectric tests (not app code): plays one BLE door lock on the stock
 * Bluetooth shadows, no custom shadow and no @Config needed. While installed, every 200 ms on the main
 * looper it hands its advertisement (rssi -50) to each LeScanCallback registered with
 * ShadowBluetoothAdapter (startLeScan) and each ScanCallback registered with ShadowBluetoothLeScanner
 * (startScan, filters honoured); it stops advertising while connected. device.connectGatt (device from
 * BluetoothAdapter.getRemoteDevice(upper-case MAC) or from the scan) reaches it through the
 * ShadowBluetoothDevice GATT interceptor: it offers services fff0/ff20 to ShadowBluetoothGatt, answers
 * reads and judges writes itself, and posts every callback (connected, services, read, write, rssi,
 * mtu) to the main looper. Protocol: ../shared/gaps/drawer.md section D. Refused requests get status
 * GATT_FAILURE. Locks installed during an earlier test are dropped by the next install. Scans reach
 * the app only while the adapter is enabled (the app's openBluetooth, or the shadow's setEnabled(true)).
 */
public class FakeLock {
    private static final int GATT_SUCCESS = BluetoothGatt.GATT_SUCCESS, GATT_FAILURE = BluetoothGatt.GATT_FAILURE;
    private static final Map<String, FakeLock> LOCKS = new LinkedHashMap<>();
    private static Object owner;
    private static final SecureRandom RANDOM = new SecureRandom();

    public final String deviceId, address, keyHex, typeCode, batteryHex;
    /** Results: bound flag, opens, refused fff3 frames, settings-mode entries, last ff28 mode byte (-1 none). */
    public boolean bound;
    public int opened, refused, settingsEntered, mode = -1;
    /** Common passwords by slot, and temporary passwords as digit text, in generation order. */
    public final TreeMap<Integer, Code> common = new TreeMap<>();
    public final List<String> temporary = new ArrayList<>();
    private final BluetoothDevice device;
    private final List<BluetoothGatt> gatts = new ArrayList<>();

    public static final class Code {
        public final String name, digits;
        final byte[] raw;

        Code(byte[] raw, String digits) {
            this.raw = raw;
            this.digits = digits;
            this.name = new String(raw, StandardCharsets.UTF_8).split("#", 2)[0];
        }
    }

    public static FakeLock install(String deviceId, String address, String keyHex, String typeCode,
                                   String batteryHex, boolean bound) {
        if (owner != RuntimeEnvironment.getApplication()) {
            LOCKS.clear();
            owner = RuntimeEnvironment.getApplication();
            new Handler(Looper.getMainLooper()).post(FakeLock::advertise);
        }
        FakeLock lock = new FakeLock(deviceId, address, keyHex, typeCode, batteryHex, bound);
        LOCKS.put(lock.address, lock);
        return lock;
    }

    private FakeLock(String deviceId, String address, String keyHex, String typeCode, String batteryHex, boolean bound) {
        this.deviceId = deviceId;
        this.address = address.toUpperCase();
        this.keyHex = keyHex;
        this.typeCode = typeCode;
        this.batteryHex = batteryHex;
        this.bound = bound;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(deviceId);
        shadow.setGattConnectionInterceptor(this::connected);
    }

    /** Advertising record as Android hands it to onLeScan (62 bytes, zero-padded). */
    public byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] name = deviceId.getBytes(StandardCharsets.UTF_8);
        segment(out, 0x01, bytes(0x06));
        if (deviceId.contains("Sk")) {
            // segment 3, byte 5 after the AD type, is the state: 1 = new, 0 = bound
            segment(out, 0x03, bytes(0xf0, 0xff));
            segment(out, 0x09, name);
            segment(out, 0xff, bytes(0x00, 0x00, 0x00, 0x00, bound ? 0x00 : 0x01));
        } else {
            // segment 1 containing "10ff" = bound, otherwise new
            segment(out, 0xff, bytes(bound ? 0x10 : 0x01, 0xff, 0x00));
            segment(out, 0x09, name);
            segment(out, 0x03, bytes(0xf0, 0xff));
        }
        return Arrays.copyOf(out.toByteArray(), 62);
    }

    private static void segment(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(data.length + 1);
        out.write(type);
        out.write(data, 0, data.length);
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) values[i];
        return b;
    }

    private static void advertise() {
        if (owner != RuntimeEnvironment.getApplication()) return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        for (FakeLock lock : new ArrayList<>(LOCKS.values())) {
            lock.gatts.removeIf(g -> !shadowOf(g).isConnected());
            if (!lock.gatts.isEmpty()) continue;
            byte[] record = lock.scanRecord();
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
                cb.onLeScan(lock.device, -50, record);
            if (scanner == null) continue;
            ScanResult result = new ScanResult(lock.device, ScanRecord.parseFromBytes(record), -50,
                    SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams p : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
                if (p.scanCallback() == null) continue;
                boolean match = p.scanFilters() == null || p.scanFilters().isEmpty();
                for (ScanFilter f : p.scanFilters() == null ? List.<ScanFilter>of() : p.scanFilters())
                    match |= f.matches(result);
                if (match) p.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(FakeLock::advertise, 200);
    }

    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service("fff0", 0, "fff1", 2, "fff2", 2, "fff3", 8, "fff4", 2,
                "fff5", 2, "fff6", 8, "fff8", 2));
        shadow.addDiscoverableService(service("ff20", 0, "ff21", 8, "ff22", 2, "ff23", 2, "ff24", 8,
                "ff25", 8, "ff26", 2, "ff27", 2, "ff28", 8));
        shadow.setRssi(-50);
        shadow.setGattCallback(new Session(shadow.getGattCallback(), gatt));
        shadow.notifyConnection(address);
    }

    private static BluetoothGattService service(Object... uuidsAndProps) {
        BluetoothGattService s = new BluetoothGattService(uuid((String) uuidsAndProps[0]),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 2; i < uuidsAndProps.length; i += 2) {
            int props = (Integer) uuidsAndProps[i + 1];
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid((String) uuidsAndProps[i]), props,
                    props == 2 ? BluetoothGattCharacteristic.PERMISSION_READ : BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.setValue(new byte[0]);
            s.addCharacteristic(c);
        }
        return s;
    }

    static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }

    static String shortUuid(UUID u) {
        return u.toString().substring(4, 8);
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    byte[] encrypt(byte[] token) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(keyHex), "AES"));
            return c.doFinal(token);
        } catch (Exception e) {
            return null;
        }
    }

    /** One GATT connection: relays the shadow's synchronous callbacks to the app, posted to the main looper. */
    private final class Session extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        final BluetoothGatt gatt;
        final Handler main = new Handler(Looper.getMainLooper());
        byte[] token;
        boolean settings;
        int nextCommon, nextTemp;

        Session(BluetoothGattCallback app, BluetoothGatt gatt) {
            this.app = app;
            this.gatt = gatt;
        }

        void post(Runnable r) {
            main.post(() -> {
                if (!shadowOf(gatt).isClosed()) r.run();
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothGatt.STATE_DISCONNECTED) {
                token = null;
                settings = false;
            } else if (!gatts.contains(g)) gatts.add(g);
            post(() -> app.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            post(() -> app.onReadRemoteRssi(g, rssi, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            post(() -> app.onMtuChanged(g, mtu, status));
        }

        /**
         * Unlike a real GATT read, the value and status passed in by the shadow are ignored. The
         * answer comes from read, and a null from read becomes an empty value with GATT_FAILURE.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] ignored, int s) {
            byte[] v = read(shortUuid(c.getUuid()));
            byte[] value = v == null ? new byte[0] : v;
            int status = v == null ? GATT_FAILURE : GATT_SUCCESS;
            post(() -> {
                c.setValue(value);
                app.onCharacteristicRead(g, c, value, status);
            });
        }

        /**
         * The status passed in by the shadow is ignored. The status reported to the app is the one
         * write gives for a copy of the characteristic's current value.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int ignored) {
            int status = write(shortUuid(c.getUuid()), c.getValue() == null ? new byte[0] : c.getValue().clone());
            post(() -> app.onCharacteristicWrite(g, c, status));
        }

        byte[] read(String u) {
            switch (u) {
                case "fff1": return new byte[]{(byte) (bound ? 2 : 1)};
                case "fff2": return hex(keyHex);
                case "fff4":
                    token = new byte[16];
                    RANDOM.nextBytes(token);
                    return token.clone();
                case "fff5": return hex(batteryHex);
                case "fff8": return hex(typeCode);
            }
            if (!settings) return null;
            switch (u) {
                case "ff23": nextCommon = 0; return new byte[]{(byte) common.size()};
                case "ff27": nextTemp = 0; return new byte[]{(byte) temporary.size()};
                case "ff22":
                    if (common.isEmpty()) return null;
                    Map.Entry<Integer, Code> e = new ArrayList<>(common.entrySet()).get(nextCommon++ % common.size());
                    byte[] entry = new byte[1 + e.getValue().raw.length];
                    entry[0] = (byte) (int) e.getKey();
                    System.arraycopy(e.getValue().raw, 0, entry, 1, e.getValue().raw.length);
                    return entry;
                case "ff26":
                    if (temporary.isEmpty()) return null;
                    String t = temporary.get(nextTemp++ % temporary.size());
                    byte[] digits = new byte[t.length()];
                    for (int i = 0; i < digits.length; i++) digits[i] = (byte) (t.charAt(i) - '0');
                    return digits;
            }
            return null;
        }

        int write(String u, byte[] v) {
            if (u.equals("fff3")) {
                byte[] expected = token == null ? null : encrypt(token);
                if (v.length == 17 && (v[0] == 1 || v[0] == 2) && expected != null
                        && Arrays.equals(Arrays.copyOfRange(v, 1, 17), expected)) {
                    if (v[0] == 1) opened++;
                    else {
                        settings = true;
                        settingsEntered++;
                    }
                    return GATT_SUCCESS;
                }
                refused++;
                return GATT_FAILURE;
            }
            if (u.equals("fff6")) {
                if (!Arrays.equals(v, new byte[]{3})) return GATT_FAILURE;
                bound = true;
                return GATT_SUCCESS;
            }
            if (!settings) return GATT_FAILURE;
            switch (u) {
                case "ff21":
                    if (v.length < 13) return GATT_FAILURE;
                    StringBuilder d = new StringBuilder();
                    for (int i = 12; i < v.length; i++) {
                        if (v[i] < 0 || v[i] > 9) return GATT_FAILURE;
                        d.append((char) ('0' + v[i]));
                    }
                    int slot = 0;
                    while (common.containsKey(slot)) slot++;
                    common.put(slot, new Code(Arrays.copyOf(v, 12), d.toString()));
                    return GATT_SUCCESS;
                case "ff24":
                    return v.length == 1 && common.remove((int) v[0]) != null ? GATT_SUCCESS : GATT_FAILURE;
                case "ff25":
                    StringBuilder p = new StringBuilder();
                    for (int i = 0; i < 6; i++) p.append(RANDOM.nextInt(10));
                    temporary.add(p.toString());
                    return GATT_SUCCESS;
                case "ff28":
                    if (v.length < 1) return GATT_FAILURE;
                    mode = v[0];
                    return GATT_SUCCESS;
            }
            return GATT_FAILURE;
        }
    }
}
