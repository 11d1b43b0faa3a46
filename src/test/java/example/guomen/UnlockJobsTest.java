/*
 * Drives the main screen's unlock button, the lock-adding flow and BluetoothServiceOpen against a
 * FakeLock and the Backend server. It checks toasts, broadcasts, stored prefs and the lock's own
 * counters. Each test logs in through DeviceJobsTest and derives a lock id and MAC from the
 * account name. It then installs a FakeLock and usually registers the lock on the server before
 * opening MainActivity and waiting for its sync to land in prefs. Robolectric only records the
 * services that screens start, so tests build those services and feed them the recorded intents
 * and later commands. Results arrive asynchronously, so most checks poll through Backend.waitFor.
 */
package example.guomen;

import static example.guomen.DeviceJobsTest.KEY;
import static example.guomen.DeviceJobsTest.PWD;
import static example.guomen.DeviceJobsTest.prefs;
import static example.guomen.DeviceJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.EditText;

import activitypackage.AddLock;
import analyze.SyncJsonAnalyze;
import lockdevice.FakeLock;
import raldator.BluetoothServiceAddLock;
import raldator.BluetoothServiceOpen;
import until.UnlockRecordUpload;
import until.UploadRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** BLE jobs of the login/main part against the stand-in lock: unlock, add a lock, the unlock service. */
@RunWith(RobolectricTestRunner.class)
public class UnlockJobsTest {
    /**
     * Account name, and the lock id and MAC derived from it in setUp; every test's FakeLock and
     * server registration use these values.
     */
    String user, id, mac;

    @Before
    public void setUp() throws Exception {
        user = DeviceJobsTest.login();
        // The id keeps everything after the first three characters of the account name; e.g. an
        // account "abcde1a2b3c" gives "Skde1a2b3c".
        id = "Sk" + user.substring(3);
        // The MAC's last three octets come from characters 5–6, 7–8 and the rest of the name,
        // upper-cased; the same "abcde1a2b3c" gives "C0:FF:EE:1A:2B:3C". A name shorter than nine
        // characters makes substring throw here.
        mac = ("C0:FF:EE:" + user.substring(5, 7) + ":" + user.substring(7, 9) + ":" + user.substring(9)).toUpperCase();
        // The shadow adapter is switched on so the unlock button gets past its Bluetooth check;
        // the wrong-key test turns it off again to reach the "请打开蓝牙" toast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The account's lock on the server, with the key the server hands out. */
    void register(String key) throws Exception {
        // Sends the derived id and the MAC without colons, with the given key, so a test can hand
        // out a key the FakeLock does not hold.
        Backend.device(user, PWD, id, mac.replace(":", ""), key, "0101");
    }

    /**
     * MainActivity is created, started and resumed, then the test polls until prefs "user1" holds
     * the account name; the unlock tests click only after this returns, so the synced lock and key
     * are in place.
     */
    MainActivity mainSynced() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Backend.waitFor(() -> prefs("user1").contains(user), 100));
        return main;
    }

    @Test
    public void openlockOpensTheAccountsLock() throws Exception {
        // The FakeLock holds the same KEY the server hands out, so success needs both the toast
        // and exactly one opening on the lock side.
        FakeLock lock = FakeLock.install(id, mac, KEY, "0101", "01f4", true);
        register(KEY);
        mainSynced().findViewById(R.id.openlock).performClick();
        assertTrue(Backend.waitFor(() -> "开锁成功".equals(toast()), 150));
        assertEquals(1, lock.opened);
    }

    @Test
    public void openlockFailsWithAWrongKeyOrBluetoothOff() throws Exception {
        FakeLock lock = FakeLock.install(id, mac, KEY, "0101", "01f4", true);
        // The server hands out a key that differs from the lock's, so the lock refuses the
        // command: opened stays 0 and refused becomes 1.
        register("ffeeddccbbaa99887766554433221100");
        MainActivity main = mainSynced();
        main.findViewById(R.id.openlock).performClick();
        assertTrue(Backend.waitFor(() -> "开锁失败".equals(toast()), 150));
        assertEquals(0, lock.opened);
        assertEquals(1, lock.refused);
        // With Bluetooth off, the toast is checked without polling, so the main screen must show
        // it before any scan starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        main.findViewById(R.id.openlock).performClick();
        assertEquals("请打开蓝牙", toast());
    }

    @Test
    public void expiryDialogForALockWithoutAValidKeyCloses() throws Exception {
        FakeLock lock = FakeLock.install(id, mac, KEY, "0101", "01f4", true); // in range, not on this account
        // Only a different id ("Sk9" plus the id without "Sk") and a MAC built from "C0FFED" are
        // registered, so the account's lock is never among the FakeLocks in range.
        Backend.device(user, PWD, "Sk9" + id.substring(2), "C0FFED" + user.substring(5), KEY, "0101");
        mainSynced().findViewById(R.id.openlock).performClick();
        assertTrue(Backend.waitFor(() -> "没有找到设备".equals(toast()), 200)); // the lock was seen all through the scan
        // The main screen then shows the expiry note, which is closed before the untouched lock is
        // checked.
        closeExpiryNote();
        assertEquals(0, lock.opened);
    }

    /** Waits for the expiry note the main screen shows and closes it with its button. */
    static void closeExpiryNote() throws Exception {
        // A one-element array is used because the polling lambda can only capture effectively
        // final locals; the loop keeps the last showing dialog that has a lockaffirm button.
        Dialog[] note = new Dialog[1];
        assertTrue(Backend.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(R.id.lockaffirm) != null) note[0] = d;
            return note[0] != null;
        }, 100));
        // Clicking the button must close that dialog; the loop afterwards fails if any shown
        // dialog with a lockaffirm button is still showing.
        note[0].findViewById(R.id.lockaffirm).performClick();
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing() && d.findViewById(R.id.lockaffirm) != null);
    }

    @Test
    public void addLockBindsANewLockThatThenOpens() throws Exception {
        // This FakeLock gets false as its last argument, unlike the unlock tests, and no lock is
        // registered for the account beforehand; the name reaches the server only through the
        // binding below.
        FakeLock lock = FakeLock.install(id, mac, KEY, "0101", "01f4", false);
        AddLock add = Robolectric.buildActivity(AddLock.class, new Intent(RuntimeEnvironment.getApplication(), AddLock.class))
                .setup().get();
        // AddLock asks for BluetoothServiceAddLock on start, and Robolectric only records that, so
        // the test builds the service from the recorded intent and starts it with start id 1.
        Intent scan = shadowOf(add).getNextStartedService();
        assertEquals(BluetoothServiceAddLock.class.getName(), scan.getComponent().getClassName());
        ServiceController<BluetoothServiceAddLock> service = Robolectric.buildService(BluetoothServiceAddLock.class, scan)
                .create().startCommand(0, 1);
        // The service has found the lock once an alert dialog appears; the name typed into it is
        // what the server must later report.
        assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 150));
        ShadowAlertDialog.getLatestAlertDialog().<EditText>findViewById(R.id.doing_name).setText("前门");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.queren).performClick();
        Intent[] bind = new Intent[1];
        // getNextStartedService removes the intent it returns, so the assignment inside the poll
        // keeps the one intent found; the intent sent after confirming carries "value" 2 and goes
        // to the same running service as start id 2.
        assertTrue(Backend.waitFor(() -> (bind[0] = shadowOf(add).getNextStartedService()) != null, 100));
        assertEquals(2, bind[0].getIntExtra("value", 0));
        service.get().onStartCommand(bind[0], 0, 2);
        // After binding, the lock reports bound, the app stores KEY under the id in prefs "value",
        // and the server's sync answer for the account contains the chosen name in quotes.
        assertTrue(lock.bound);
        assertEquals(KEY, prefs("value").getString(id, null));
        assertTrue(Backend.post("/sync_device", "username", user, "password", PWD).contains("\"前门\""));

        // The newly bound lock must then open through the main screen's button, like a registered
        // one.
        mainSynced().findViewById(R.id.openlock).performClick();
        assertTrue(Backend.waitFor(() -> lock.opened == 1, 150));

        service.get().onStartCommand(null, 0, 3); // a sticky restart
        // The second lock gets "Sk9" in place of "Sk" and a MAC whose "EE:" becomes "EF:", e.g.
        // "C0:FF:EF:1A:2B:3C", plus its own key and "0201", so its broadcast can be told apart
        // from the first lock's.
        String id2 = "Sk9" + id.substring(2), key2 = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";
        FakeLock.install(id2, mac.replace("EE:", "EF:"), key2, "0201", "01f4", false);
        // A command with "value" 1, sent after the restart, must still reach the new lock; the
        // test waits for a "notifyfff1" 5 broadcast naming it.
        service.get().onStartCommand(new Intent().putExtra("value", 1), 0, 4);
        assertTrue(Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getIntExtra("notifyfff1", 0) == 5 && id2.equals(i.getStringExtra("device_id"))), 150));
        Intent second = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getIntExtra("notifyfff1", 0) == 5 && id2.equals(i.getStringExtra("device_id"))).findFirst().get();
        // Key and device_typecode are joined so one assert checks both, e.g. key2 followed by
        // "0201".
        assertEquals(key2 + "0201", second.getStringExtra("key") + second.getStringExtra("device_typecode"));
    }

    @Test
    public void addLockTellsThatTheServiceIsUnreachable() throws Exception {
        FakeLock.install(id, mac, KEY, "0101", "01f4", false);
        AddLock add = Robolectric.buildActivity(AddLock.class, new Intent(RuntimeEnvironment.getApplication(), AddLock.class))
                .setup().get();
        Robolectric.buildService(BluetoothServiceAddLock.class, shadowOf(add).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 150));
        ShadowAlertDialog.getLatestAlertDialog().<EditText>findViewById(R.id.doing_name).setText("前门");
        // The proxy port is saved and written back in finally, so that only the confirm click runs
        // while http.proxyPort is 1.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing answers there
        try {
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.queren).performClick();
            assertTrue(Backend.waitFor(() -> "网络连接失败，所以添加锁失败！".equals(toast()), 100));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // After the network failure, AddLock must close itself.
        assertTrue(add.isFinishing());
    }

    /** With the main screen open, its receiver uploads the record of the opened lock (the broadcast names it). */
    @Test
    public void bluetoothServiceOpenStartedByIntentOpensTheLock() throws Exception {
        FakeLock lock = FakeLock.install(id, mac, KEY, "0101", "01f4", true);
        register(KEY);
        MainActivity main = mainSynced();
        // The service is started from an intent built on the main screen, which stays open to
        // receive the opening broadcast.
        Robolectric.buildService(BluetoothServiceOpen.class, new Intent(main, BluetoothServiceOpen.class)).create().startCommand(0, 1);
        assertTrue(Backend.waitFor(() -> lock.opened == 1, 150));
        // OpenLock 2 with the lock's id is the success broadcast; the record the server keeps must
        // start with the account, the id and a date field.
        assertTrue(Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getIntExtra("OpenLock", 0) == 2 && id.equals(i.getStringExtra("device_id"))), 50));
        assertTrue(Backend.waitFor(() -> "开锁成功".equals(toast()), 50));
        assertTrue(Backend.waitFor(() -> Backend.data().contains("{\"username\":\"" + user + "\",\"device_id\":\"" + id + "\",\"date\""), 100));
    }

    /** A lock with no stored key is reported failed, unopened; its records name no lock, and their lookups end. */
    @Test
    public void aLockWithoutAStoredKeyOrNameFailsAndItsRecordsAreMade() throws Exception {
        FakeLock lock = FakeLock.install(id, mac, KEY, "0101", "01f4", true);
        // Slot "0" of prefs "value" names the lock, but no key is stored under the id itself;
        // prefs "time" gets a two-date entry. There is no server registration and no main screen
        // here.
        prefs("value").edit().putString("0", id).commit();
        prefs("time").edit().putString(id, "2999-01-01 00:00:00,2019-01-01 00:00:00").commit();
        // The service is built without an intent and kept for the lookups below.
        BluetoothServiceOpen open = Robolectric.buildService(BluetoothServiceOpen.class).create().startCommand(0, 1).get();
        assertTrue(Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getIntExtra("OpenLock", 0) == 3 && id.equals(i.getStringExtra("device_id"))), 150));
        // The condition is always false, so this waits out the full bound, giving a late OpenLock
        // 2 time to appear before the check that none did.
        Backend.waitFor(() -> false, 10);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getIntExtra("OpenLock", 0) == 2));
        // Neither opened nor refused, so no command was ever sent to the lock.
        assertEquals(0, lock.opened + lock.refused);
        String[] names = new String[3];
        // The three name lookups run on a daemon thread that is joined for at most 5000 ms, so a
        // lookup that never returns cannot hold up the test or the JVM.
        Thread lookups = new Thread(() -> {
            names[0] = open.GetLockName();
            names[1] = new UploadRecord(open, id, 0).GetLockName();
            names[2] = new UnlockRecordUpload().GetLockName(open, id);
        });
        lookups.setDaemon(true);
        lookups.start();
        lookups.join(5000);
        // Each lookup must return an empty string: three empties join to "||", while one left
        // null, e.g. a lookup still running, shows as "null" in the joined text and fails.
        assertEquals("||", String.join("|", names));
    }

    /** A synced key out of its window (over, or not begun) gets the expiry dialog, the service only a "5"; the lock stays shut. */
    @Test
    public void openlockRefusesAKeyOutsideItsWindow() throws Exception {
        FakeLock lock = FakeLock.install(id, mac, KEY, "0101", "01f4", true);
        register(KEY);
        MainActivity main = mainSynced();
        // Each pair is expire_time then start_time: both times of the first window lie in the
        // past, and both of the second lie in the future.
        for (String[] window : new String[][]{{"2020-01-01 00:00:00", "2019-01-01 00:00:00"},
                {"9999-01-01 00:00:00", "2999-01-01 00:00:00"}}) {
            // The sync answer goes straight into SyncJsonAnalyze, so the stored window changes
            // without a round trip to Backend; the key itself matches the lock.
            SyncJsonAnalyze.JsonAnalyze("{\"status\":1,\"devices\":[{\"device_id\":\"" + id + "\",\"device_key\":\"" + KEY
                    + "\",\"device_battery\":\"500\",\"typecode\":101}],\"mappings\":[{\"device_id\":\"" + id
                    + "\",\"device_name\":\"门\",\"email\":\"" + user + "\",\"type\":\"owner\",\"expire_time\":\"" + window[0]
                    + "\",\"start_time\":\"" + window[1] + "\",\"id\":\"1\"}],\"users\":[]}", main);
            // Each click must bring up the expiry note, which is closed before the next window is
            // stored.
            main.findViewById(R.id.openlock).performClick();
            closeExpiryNote();
        }
        // The service runs after the loop, so it sees the second, not-yet-begun window; its
        // OpenLock 5 broadcast carries that window's expire time in "time".
        Robolectric.buildService(BluetoothServiceOpen.class, new Intent(main, BluetoothServiceOpen.class)).create().startCommand(0, 1);
        assertTrue(Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getIntExtra("OpenLock", 0) == 5 && "9999-01-01 00:00:00".equals(i.getStringExtra("time"))), 150));
        // With the lock neither opened nor refused, no command reached it for either window.
        assertEquals(0, lock.opened);
        assertEquals(0, lock.refused);
    }
}
