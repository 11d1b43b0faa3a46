/*
 * Drives the drawer part's screens, home-screen widget, unlock service and Bluetooth helper under
 * Robolectric, and checks them against accounts and locks set up through Backend and FakeLock.
 * Before each test, fresh() clears the app's static singletons, grants permissions and turns
 * Bluetooth on. A test that needs a lock from the server registers it with onServer() before
 * start(), because the first device sync that start() waits for is what fills the SQLite table.
 * Asynchronous results are awaited by polling Backend.waitFor, which acts as a fixed pause when
 * its condition is never true. Toasts, dialogs and started or stopped services are read back
 * through Robolectric shadows.
 */
package com.example.yyj.drawerlyoutdome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.example.yyj.drawerlyoutdome.allfragment.AddLock;
import com.example.yyj.drawerlyoutdome.allfragment.DeviceDetails;
import com.example.yyj.drawerlyoutdome.allfragment.MyDevice;
import com.example.yyj.drawerlyoutdome.allfragment.NotificationCenter;
import com.example.yyj.drawerlyoutdome.allfragment.OpenLock1;
import com.example.yyj.drawerlyoutdome.allfragment.SendLock;
import com.example.yyj.drawerlyoutdome.entity.DivceInformation;
import com.example.yyj.drawerlyoutdome.entity.MyDivceInfo;
import com.example.yyj.drawerlyoutdome.model.BleMethod;
import com.example.yyj.drawerlyoutdome.presenter.BleCallBack;
import com.example.yyj.drawerlyoutdome.service.SuspendedWindowService;
import com.example.yyj.drawerlyoutdome.sqlite.DbMethod;
import com.example.yyj.drawerlyoutdome.untils.AllConstants;
import com.example.yyj.drawerlyoutdome.untils.MySharedPreferences;
import com.example.yyj.drawerlyoutdome.widget.NewAppWidget;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import example.guomen.Backend;
import lockdevice.FakeLock;

/** The drawer part's jobs, driven through its MainActivity, the backend stand-in and the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {
    /**
     * Each lock() installs a lock that holds KEY. WRONG has the same length but differs from KEY,
     * so storing it makes the lock refuse the unlock.
     */
    static final String KEY = "000102030405060708090a0b0c0d0e0f", WRONG = "0f0e0d0c0b0a09080706050403020100";
    /**
     * This counter is incremented by each lock() call, so each lock gets its own last two MAC
     * bytes; for example, the third call gives 12:34:56:78:00:03.
     */
    static int macs;

    /** A fresh process: the app's singletons start empty, permissions granted, Bluetooth on. */
    static void fresh() throws Exception {
        Backend.start();
        // Each pair names a class, relative to the package prefix added below, and one of its
        // static fields. Setting these fields to null makes the app build a new client, database
        // helper, device list and lock state, instead of reusing the ones an earlier test in the
        // same JVM left behind.
        for (String[] f : new String[][]{{"untils.ClientManager", "mClient"}, {"sqlite.DbMethod", "instance"},
                {"view.NetWorkAllDevice", "netWorkAllDevice"}, {"untils.JudgingBroadcastState", "LockState"}}) {
            java.lang.reflect.Field field = Class.forName("com.example.yyj.drawerlyoutdome." + f[0]).getDeclaredField(f[1]);
            // This allows fields that are not public to be written. set(null, ...) works only
            // because each of these fields is static.
            field.setAccessible(true);
            field.set(null, null);
        }
        // The app's checks for Bluetooth, location and storage permissions see them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // unlockTabReportsUnknownLockWrongKeyAndBluetoothOff switches this off again to reach the
        // Bluetooth-off branch.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A stand-in lock with a new device id and MAC. */
    static FakeLock lock(boolean bound) {
        // The device id gets a fresh suffix from Backend.newUser. "0101" is the type code the
        // tests later expect in SQLite and in reads, and "00ff" is the battery value that the
        // unlock toast turns into 50%. bound chooses whether the lock starts out bound.
        return FakeLock.install("Sk" + Backend.newUser(), String.format("12:34:56:78:%02X:%02X", ++macs / 256, macs % 256),
                KEY, "0101", "00ff", bound);
    }

    /** Registers the lock (with the given key) at the stand-in for the account the drawer part syncs with. */
    static void onServer(FakeLock lock, String key) throws Exception {
        String u = "YOUR_USERNAME";
        long ts = System.currentTimeMillis();
        // The first request carries a timestamp and an MD5 signature over the timestamp and the
        // user name placed between two copies of one string. Registration then uses the code that
        // Backend.code returns for that user, and Backend.device links the lock to the account
        // under the given key.
        Backend.post("/api/user/sbaandroid", "username", u, "timestamp", "" + ts,
                "sign", until.MD5Util.MD532Lower("SIGN_KEY_PLACEHOLDER" + ts + u + "SIGN_KEY_PLACEHOLDER"));
        Backend.post("/user_register", "username", u, "password", "YOUR_PASSWORD", "code", String.valueOf(Backend.code(u)),
                "nickname", "drawer", "phone_info", "");
        Backend.device(u, "YOUR_PASSWORD", lock.deviceId, lock.address, key, lock.typeCode);
    }

    /** Starts the drawer screen and waits for its first device sync (which rewrites the SQLite table). */
    static MainActivity start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The AllDeviceKey entry appears once the sync reply is stored. The wait's result is not
        // asserted, so a sync that never arrives shows up only in later checks.
        Backend.waitFor(() -> MySharedPreferences.getValue(main, "DEVICE", "AllDeviceKey") != null, 100);
        return main;
    }

    /** Puts the right drawer's picker on the lock and waits for the drawer to name it. */
    static void pick(MainActivity main, FakeLock lock) throws Exception {
        Spinner spinner = main.findViewById(R.id.right_spinner);
        String name = "门" + lock.deviceId;
        assertTrue(Backend.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0, 50));
        // Every matching entry is selected. If none matches, the selection stays as it was and the
        // prompt wait below fails.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (name.equals(((DivceInformation) spinner.getAdapter().getItem(i)).getLockname())) spinner.setSelection(i);
        TextView prompt = main.findViewById(R.id.right_prompt);
        // contentEquals is used because getText returns a CharSequence, not a String.
        assertTrue(Backend.waitFor(() -> ("当前设备:" + name).contentEquals(prompt.getText()), 20));
    }

    /**
     * Returns the one fragment that is added and not hidden, or null if there is none. A second
     * visible fragment fails the assertion.
     */
    static Fragment shown(MainActivity main) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f.isAdded() && !f.isHidden()) {
                assertNull("one page at a time", shown);
                shown = f;
            }
        return shown;
    }

    /** The row of a RecyclerView that shows the text, laid out first. */
    static View row(RecyclerView list, String text) {
        // Measuring and laying out at exactly 1000 by 4000 makes the RecyclerView create child
        // views. Without this, getChildCount is 0. Only rows that fit within the 4000 pixels are
        // searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (has(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    /**
     * A depth-first search for a TextView whose text equals the given text exactly.
     */
    static boolean has(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Lets the drawers' slide run to its end (Robolectric draws no frames) and tells whether one is open. */
    static boolean drawerOpen(MainActivity main, int gravity) throws Exception {
        DrawerLayout drawers = main.findViewById(R.id.drawerLayout);
        // Twenty rounds, each a one-step pause followed by computeScroll, which moves the drawer's
        // settle animation on by hand.
        for (int i = 0; i < 20; i++) {
            Backend.waitFor(() -> false, 1);
            drawers.computeScroll();
        }
        return drawers.isDrawerOpen(gravity);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so no test sees singletons, tables or switches left by another.
        fresh();
    }

    @Test
    public void mainScreenSwitchesBetweenItsFourTabs() throws Exception {
        MainActivity main = start();
        assertTrue(shown(main) instanceof OpenLock1);
        int[] tabs = {R.id.mydevice, R.id.sendlock, R.id.notificationcenter, R.id.openlock};
        Class<?>[] pages = {MyDevice.class, SendLock.class, NotificationCenter.class, OpenLock1.class};
        // The OR sets the alpha byte to 0xFF, so a background is compared only by its colour
        // channels with these resource colours.
        int white = main.getResources().getColor(R.color.white), foot = main.getResources().getColor(R.color.button_foot);
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // A one-step pause so the page switch started by the click has run before the check.
            Backend.waitFor(() -> false, 1);
            assertEquals(pages[i], shown(main).getClass());
            for (int tab : tabs)
                assertEquals(tab == tabs[i] ? white : foot, ((ColorDrawable) main.findViewById(tab).getBackground()).getColor() | 0xFF000000);
        }
        main.findViewById(R.id.title_img).performClick();
        assertTrue(drawerOpen(main, Gravity.LEFT));
    }

    @Test
    public void unlockTabOpensLockWhoseKeyIsStored() throws Exception {
        MainActivity main = start();
        FakeLock lock = lock(true);
        // The lock's row is written straight into SQLite, which is all the unlock tab needs to
        // find the key.
        DbMethod.getIstance(main, "sqlitedata", 1).addData("front", KEY, "500", "0101", lock.address, lock.deviceId);
        main.findViewById(R.id.open_img).performClick();
        Backend.waitFor(() -> lock.opened > 0, 200);
        // The unlock must have opened the lock exactly once, not retried.
        assertEquals(1, lock.opened);
        assertEquals("开锁成功", toast());
    }

    @Test
    public void unlockTabReportsUnknownLockWrongKeyAndBluetoothOff() throws Exception {
        MainActivity main = start();
        FakeLock lock = lock(true);
        View open = main.findViewById(R.id.open_img);
        open.performClick();
        // The lock has no row in the table yet, so the unknown-lock toast is expected.
        assertTrue(Backend.waitFor(() -> "没有找到设备".equals(toast()), 200));
        // A fixed pause of 45 steps before the next attempt, since the condition is never true.
        Backend.waitFor(() -> false, 45);
        // With WRONG stored, the lock must refuse once and open zero times.
        DbMethod.getIstance(main, "sqlitedata", 1).addData("front", WRONG, "500", "0101", lock.address, lock.deviceId);
        open.performClick();
        assertTrue(Backend.waitFor(() -> "开锁失败！！".equals(toast()), 200));
        assertEquals(0, lock.opened);
        assertEquals(1, lock.refused);
        Backend.waitFor(() -> false, 45);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        open.performClick();
        // With Bluetooth off, the toast is expected right after the click, without waiting.
        assertEquals("请打开蓝牙", toast());
    }

    @Test
    public void addLockBindsANewLockAndStoresIt() throws Exception {
        MainActivity main = start();
        FakeLock lock = lock(false);
        main.findViewById(R.id.title_add).performClick();
        // The add button opens an alert dialog, possibly after some delay, so the test waits for
        // one to exist before reading it.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.lockname)).setText("side");
        // Continuing with the name "side" must bind the lock, which starts out unbound here.
        dialog.findViewById(R.id.buttonContinue).performClick();
        assertTrue(Backend.waitFor(() -> lock.bound, 100));
        Backend.waitFor(() -> false, 5);
        assertEquals("添加设备成功", toast());
        DivceInformation row = DbMethod.getIstance(main, "sqlitedata", 1).selectData(lock.deviceId);
        assertEquals("side", row.getLockname());
        assertEquals(KEY, row.getKey());
        assertEquals("0101", row.getDevicetype());
        assertTrue(shown(main) instanceof OpenLock1);
        // AddLock must be removed, not just hidden, after the lock is added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) assertFalse(f instanceof AddLock);
    }

    @Test
    public void myDevicesListsTheAccountsDevicesAndDetailsOpenTheRightDrawer() throws Exception {
        // Both locks are registered with the server before start(), so the first sync brings both
        // into SQLite with KEY.
        FakeLock picked = lock(true), lock = lock(true);
        onServer(picked, KEY);
        onServer(lock, KEY);
        MainActivity main = start();
        assertEquals(KEY, DbMethod.getIstance(main, "sqlitedata", 1).selectData(lock.deviceId).getKey());
        main.findViewById(R.id.mydevice).performClick();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        String name = "门" + lock.deviceId;
        assertTrue(Backend.waitFor(() -> row(list, name) != null, 50));
        View row = row(list, name);
        // The row shows the lock's type and duration texts.
        assertEquals("智能锁", ((TextView) row.findViewById(R.id.locktype)).getText().toString());
        assertEquals("永久", ((TextView) row.findViewById(R.id.locktime)).getText().toString());

        pick(main, picked); // the details below are of the other lock
        // The details are for the row's lock even though the picker is on the other one. The
        // checks below show that the right drawer follows the details.
        row.performClick();
        Backend.waitFor(() -> false, 5);
        assertTrue(shown(main) instanceof DeviceDetails);
        assertEquals(name, ((TextView) main.findViewById(R.id.deviceName)).getText().toString());
        assertEquals(lock.deviceId, ((TextView) main.findViewById(R.id.deviceid)).getText().toString());
        // This lock has no gateway, so the remote password row only toasts.
        assertEquals("离线(点击添加)", ((TextView) main.findViewById(R.id.gatewayState)).getText().toString());
        main.findViewById(R.id.linRemotePassword).performClick();
        assertEquals("请先添加网关", toast());
        // The temporary password row opens the right drawer in temporary mode: the temporary
        // section is visible and the common one is gone.
        main.findViewById(R.id.LinTemporaryPassword).performClick();
        assertTrue(drawerOpen(main, Gravity.RIGHT));
        assertEquals("当前设备:" + name, ((TextView) main.findViewById(R.id.right_prompt)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.right_TemporaryPassword).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.right_Commonpassword).getVisibility());
        row(main.findViewById(R.id.right_recyclerView_password), "点击生成密码").performClick();
        // The generated password must reach the lock whose details are shown, and none must reach
        // the picked lock.
        assertTrue(Backend.waitFor(() -> lock.temporary.size() == 1, 100));
        assertEquals(0, picked.temporary.size());

        // While details are shown, the title image goes back to MyDevice instead of opening the
        // left drawer.
        main.findViewById(R.id.title_img).performClick(); // back from the details
        Backend.waitFor(() -> false, 5);
        assertTrue(shown(main) instanceof MyDevice);
        assertFalse(drawerOpen(main, Gravity.LEFT));
    }

    @Test
    public void leftDrawerLowBatterySwitchShowsTheBatteryAfterUnlockAndWidgetSwitchExplains() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.title_img).performClick();
        Switch low = main.findViewById(R.id.lowbattery), widget = main.findViewById(R.id.inductiopenlock);
        // Clicking only when unchecked leaves the switch on whatever state the preference had,
        // which the next line checks.
        if (!low.isChecked()) low.performClick();
        assertEquals("true", MySharedPreferences.getValue(main, "variable", "lowbattery"));
        // setChecked fires the switch's listener, which shows the explanation dialog. Confirming
        // it unchecks the switch again.
        widget.setChecked(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.overallsituationconunt)).getText().toString().startsWith("要添加"));
        dialog.findViewById(R.id.overallsituationconfirm).performClick();
        assertFalse(widget.isChecked()); // no widget placed yet

        FakeLock lock = lock(true);
        DbMethod.getIstance(main, "sqlitedata", 1).addData("front", KEY, "500", "0101", lock.address, lock.deviceId);
        main.findViewById(R.id.open_img).performClick();
        // With the low-battery switch on, the unlock is expected to toast the battery instead of
        // the plain success text.
        assertTrue(Backend.waitFor(() -> lock.opened > 0, 200));
        assertEquals("电量剩余:50%", toast()); // battery 0x00ff = 255 of 510
    }

    @Test
    public void widgetTapUnlocksThroughTheService() throws Exception {
        FakeLock lock = lock(true);
        onServer(lock, KEY);
        start().finish(); // its permission flow and device sync are what the widget relies on
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs the provider's callbacks, which must set the widgetstate flag.
        widgets.createWidget(NewAppWidget.class, R.layout.widgetwindos);
        assertEquals("true", MySharedPreferences.getValue(app, "variable", "widgetstate"));
        Intent tap = new Intent(app, SuspendedWindowService.class); // what a tap on the widget starts
        // startCommand uses start id 1, as a tap would.
        Robolectric.buildService(SuspendedWindowService.class, tap).create().startCommand(0, 1);
        assertTrue(Backend.waitFor(() -> lock.opened > 0, 200));
        Backend.waitFor(() -> false, 1);
        assertEquals("开锁成功", toast());
    }

    @Test
    public void widgetServiceWithoutPermissionFlagOnlyWarnsAndWhileBusyOpensTheMainScreen() throws Exception {
        FakeLock lock = lock(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent tap = new Intent(app, SuspendedWindowService.class);
        // fresh() never sets the BLUETOOTH flag in the "variable" file, so the service must only
        // warn. The 70-step pause shows that it does not open the lock later.
        SuspendedWindowService service = Robolectric.buildService(SuspendedWindowService.class, tap).create().startCommand(0, 1).get();
        assertEquals("没有蓝牙权限或者定位权限，请到设置界面赋予权限", toast());
        Backend.waitFor(() -> false, 70);
        assertEquals(0, lock.opened);

        MySharedPreferences.keep(app, "variable", "BLUETOOTH", "true");
        // Two starts in a row: the second arrives while the first unlock is still running. It must
        // toast that an unlock is in progress and start MainActivity.
        service.onStartCommand(tap, 0, 2);
        service.onStartCommand(tap, 0, 3);
        assertEquals("正在开锁请等待开锁完成", toast());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordRowTappedBeforeAnyDeviceListAsksForALock() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get(); // created only: its pages and their device sync come at start
        // The activity is only created, so there is no device list yet, and the sync row must ask
        // for a lock instead of syncing.
        row(main.findViewById(R.id.right_recyclerView_password), "点击同步密码").performClick();
        assertEquals("请选择门锁设备，门禁没有密码", toast());
    }

    /** A device sync answer listing n locks. */
    static String devices(int n) {
        // Builds n devices Sk0 to Sk(n-1) with type 0101 and MACs ending in the hex index, each
        // mapped with a 9999 expiry. For example, n = 2 gives Sk0 at 12:34:56:78:AA:00 and Sk1 at
        // 12:34:56:78:AA:01; n = 0 gives empty arrays.
        StringBuilder devices = new StringBuilder(), mappings = new StringBuilder();
        for (int i = 0; i < n; i++) {
            devices.append(i == 0 ? "" : ",").append("{\"device_id\":\"Sk").append(i).append("\",\"typecode\":\"0101\",\"mac\":\"").append(String.format("12:34:56:78:AA:%02X", i)).append("\"}");
            mappings.append(i == 0 ? "" : ",").append("{\"device_id\":\"Sk").append(i).append("\",\"expire_time\":\"9999-01-01 00:00:00\"}");
        }
        return "{\"devices\":[" + devices + "],\"mappings\":[" + mappings + "]}";
    }

    @Test
    public void myDevicesListChangesOnTheMainThreadAndShownAgainIsReadFromTheCache() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.mydevice).performClick();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertTrue(Backend.waitFor(() -> list.getAdapter() != null, 50));
        int before = list.getAdapter().getItemCount();
        ((MyDevice) shown(main)).addAdapter(new Gson().fromJson(devices(before + 1), MyDivceInfo.class));
        Thread.sleep(500); // the background part is done, the main thread has not run
        assertEquals(before, list.getAdapter().getItemCount());
        // The new count must appear only once the main thread has run, which the polling wait
        // allows.
        assertTrue(Backend.waitFor(() -> list.getAdapter().getItemCount() == before + 1, 50));

        // Rewrites the cached sync reply. Leaving the page and showing it again must rebuild the
        // list from this cache, with two more devices.
        MySharedPreferences.keep(main, "DEVICE", "AllDeviceKey", devices(before + 2));
        main.findViewById(R.id.openlock).performClick();
        main.findViewById(R.id.mydevice).performClick();
        assertTrue(Backend.waitFor(() -> list.getAdapter().getItemCount() == before + 2, 50));
    }

    @Test
    public void everyReadOfAConnectionReachesTheCaller() throws Exception {
        FakeLock lock = lock(true);
        List<String> got = new ArrayList<>();
        // The proxy records the first argument of connectState and readValue. Every other call is
        // ignored and returns null.
        BleCallBack callBack = (BleCallBack) Proxy.newProxyInstance(BleCallBack.class.getClassLoader(), new Class<?>[]{BleCallBack.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("connectState") || method.getName().equals("readValue")) got.add(String.valueOf(args[0]));
                    return null;
                });
        BleMethod ble = new BleMethod(callBack, RuntimeEnvironment.getApplication());
        ble.connectDivce(lock.address);
        // "1" is the connection state expected once the connection is made.
        assertTrue(Backend.waitFor(() -> got.contains("1"), 100));
        for (int i = 0; i < 9; i++) ble.readDivce(lock.address, AllConstants.serviceUUID0, AllConstants.RED_UUID8);
        // Ten entries: the one connection state plus one value for each of the nine reads.
        assertTrue(Backend.waitFor(() -> got.size() == 10, 100));
        // The last read must give the lock's type code.
        assertEquals("0101", got.get(9));
    }

    @Test
    public void removingTheLastWidgetStopsTheServiceThroughAFreshProvider() {
        Application app = RuntimeEnvironment.getApplication();
        // A new provider, bound to no widget, is disabled. It must still toast and stop the
        // service.
        new NewAppWidget().onDisabled(app);
        assertEquals("关闭桌面点击开锁", toast());
        assertEquals(SuspendedWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
