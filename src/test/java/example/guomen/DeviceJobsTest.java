/*
 * Tests the login and main screens' device jobs against the backend through Backend, with a new
 * account logged in before each test. Locks are registered with Backend.device, and their sync
 * reply is parsed into SharedPreferences with SyncJsonAnalyze. Activities are then built with
 * Robolectric and clicked through, and the looper is run with Backend.waitFor. Checks cover screen
 * text, toasts, the "user1", "value" and "time" preference files, and the server's own answers to
 * sync_device and get_deviceInfo. Tests share the prefs, the backend's data file and the
 * http.proxyPort property; the tests that change the data file or the property restore them in
 * finally blocks.
 */
package example.guomen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import activitypackage.AddLongPwd;
import activitypackage.DeviceDetails;
import activitypackage.Gateway;
import activitypackage.MenJinDueTime;
import activitypackage.MyDevice;
import activitypackage.RemotePwd;
import activitypackage.SelectionOfGoods;
import analyze.SyncJsonAnalyze;
import example.guomen.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The login/main part's device jobs: sync, device list, details, gateway, remote password, service time. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Backend.post URL-encodes values, so the '#' and '&' in PWD arrive as part of the password.
     * KEY is the hex key registered for locks and expected back in prefs.
     */
    static final String PWD = "pw#12&34", KEY = "00112233445566778899aabbccddeeff";
    String user;

    @Before
    public void logIn() throws Exception {
        // Backend.newUser builds each name from the process id and a counter, so every test gets
        // its own account and devices.
        user = login();
    }

    /** An account logged in as LandActivity leaves it (prefs user1, phone_info told to the server). */
    static String login() throws Exception {
        Backend.start();
        String user = Backend.account(PWD);
        Backend.post("/user_exist", "username", user, "password", PWD, "phone_info", Build.MODEL + ","
                + Build.VERSION.RELEASE + "," + until.PhoneSIMUUID.GetSIMUUID(RuntimeEnvironment.getApplication()));
        // commit() writes before returning, so the login is in prefs before any activity in the
        // test reads it.
        prefs("user1").edit().putString("username", user).putString("password", PWD)
                .putString("landtime", "" + System.currentTimeMillis()).commit();
        return user;
    }

    static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE; every file is read through the test application, the same one
        // the activities use.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup() runs the activity through create, start and resume, so its start-up requests are
        // already queued on return.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static Intent next(Activity a) throws Exception {
        // A one-element array lets the lambda keep the intent it found. The wait allows up to 10 s
        // of looper clock, and null is returned when no activity was started.
        Intent[] i = new Intent[1];
        Backend.waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null, 100);
        return i[0];
    }

    /** A lock of this account on the server, synced into prefs as MainActivity's sync does. */
    String lock(String kind, String typecode) throws Exception {
        // The id is kind plus the user name's last 8 digits, and the MAC is "C0FFEE" plus its last
        // 6 digits. For user "11234500007" that gives "Sk34500007" and "C0FFEE500007".
        String id = kind + user.substring(3);
        Backend.device(user, PWD, id, "C0FFEE" + user.substring(5), KEY, typecode);
        // Parses the sync reply straight into prefs, without starting MainActivity.
        SyncJsonAnalyze.JsonAnalyze(sync(), RuntimeEnvironment.getApplication());
        return id;
    }

    String sync() throws Exception {
        return Backend.post("/sync_device", "username", user, "password", PWD);
    }

    /** DeviceDetails as MyDevice starts it for that lock. */
    static DeviceDetails details(String id) {
        Application app = RuntimeEnvironment.getApplication();
        // The name comes from "value" under id + "0" and the time from "time" under id, with "0"
        // when absent; these are the extras the tests expect MyDevice to pass.
        return start(DeviceDetails.class, new Intent(app, DeviceDetails.class).putExtra("device_id", id)
                .putExtra("device_name", prefs("value").getString(id + "0", null))
                .putExtra("time", prefs("time").getString(id, "0")));
    }

    @Test
    public void startSyncStoresKeysNamesAndValidity() throws Exception {
        String id = "Sk" + user.substring(3);
        Backend.device(user, PWD, id, "C0FFEE" + user.substring(5), KEY, "0101");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the nickname entry keyed by the user name, which is written by the same sync.
        assertTrue(Backend.waitFor(() -> prefs("user1").contains(user), 100));
        SharedPreferences v = prefs("value");
        // "0" holds the first device id and the id maps to its key. The key maps to battery and
        // typecode: "500,101" matches device_battery 500 and typecode "0101" without its leading
        // zero.
        assertEquals(id, v.getString("0", null));
        assertEquals(KEY, v.getString(id, null));
        assertEquals("500,101", v.getString(KEY, null));
        assertEquals("门" + id, v.getString(id + "0", null));
        assertTrue(prefs("time").getString(id, "").startsWith("9999-01-01 00:00:00,"));
        assertEquals("owner", prefs("time").getString(id + user, null));
        // account() registers nickname "n" + substring(7), so "11234500007" gives "n0007".
        assertEquals("n" + user.substring(7), prefs("user1").getString(user, null));
    }

    @Test
    public void failedSyncWarnsAndDropsTheStoredKeys() throws Exception {
        // A stored device id plus a wrong password: the sync must fail, warn, and drop that id.
        prefs("value").edit().putString("0", "Sk00000000").commit();
        prefs("user1").edit().putString("password", "wrong").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Backend.waitFor(() -> "连接网络失败无法更新你的设备列表，请联网后在开启！！".equals(toast()), 100));
        assertEquals(null, prefs("value").getString("0", null));
    }

    @Test
    public void myDeviceRefreshListsTheLocksAndOpensDetails() throws Exception {
        String sk = lock("Sk", "0101");
        Robolectric.buildActivity(MainActivity.class).setup();
        String slock = "Slock" + user.substring(3);
        // Registered after MainActivity's first sync, so only MyDevice's refresh can bring it in.
        // Its key is KEY with every '0' turned to 'f'.
        Backend.device(user, PWD, slock, "C0FFEF" + user.substring(5), KEY.replace('0', 'f'), "0201");
        MyDevice m = Robolectric.buildActivity(MyDevice.class).setup().get(); // onStart asks MainActivity to sync
        ListView list = m.findViewById(R.id.MyListView);
        assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 3, 100)); // the header and two locks
        ListAdapter rows = list.getAdapter();
        String shown = "";
        for (int i = 1; i < 3; i++) {
            View row = rows.getView(i, null, list);
            for (int id : new int[]{R.id.item3_apkname, R.id.lockt_ype, R.id.lockt_time})
                shown += ((TextView) row.findViewById(id)).getText() + "|";
        }
        // Expected order: the door lock added second at row 1, the smart lock at row 2, both with
        // the long-term validity text.
        assertEquals("门" + slock + "|门禁锁|有效期:长期|门" + sk + "|智能锁|有效期:长期|", shown);
        // Row 1's view is handed back as convertView for row 2. The electricity view must be
        // visible again, which fails if binding hides it for the door lock and never resets it.
        View recycled = rows.getView(2, rows.getView(1, null, list), list); // the door lock's row, reused for sk
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.lockt_Electricity).getVisibility());
        // Clicking position 2 must start DeviceDetails with the smart lock's id, name and time
        // entry, the same extras details() builds.
        list.performItemClick(rows.getView(2, null, list), 2, list.getItemIdAtPosition(2));
        Intent d = shadowOf(m).getNextStartedActivity();
        assertEquals(DeviceDetails.class.getName(), d.getComponent().getClassName());
        assertEquals(sk, d.getStringExtra("device_id"));
        assertEquals("门" + sk, d.getStringExtra("device_name"));
        assertEquals(prefs("time").getString(sk, null), d.getStringExtra("time"));
    }

    @Test
    public void deviceDetailsRenamesTheLock() throws Exception {
        String id = lock("Sk", "0101");
        DeviceDetails d = details(id);
        d.findViewById(R.id.deviced_nicname).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.modify_new_name)).setText("后门");
        dialog.findViewById(R.id.queren).performClick();
        // The new name is checked on screen, by toast, and in the server's sync reply.
        assertTrue(Backend.waitFor(() -> text(d, R.id.Device_name).equals("后门"), 100));
        assertEquals("修改名字成功", toast());
        assertTrue(sync().contains("\"后门\""));
    }

    /** With the service unreachable, rename, delete and the gateway say that they failed. */
    @Test
    public void deviceDetailsAndGatewayTellAFailedRequest() throws Exception {
        // The current proxy port is kept so the finally block can restore it; Backend and AppStart
        // read that same property.
        String id = lock("Sk", "0101"), port = System.getProperty("http.proxyPort");
        DeviceDetails d = details(id);
        System.setProperty("http.proxyPort", "1"); // nothing answers there
        try {
            d.findViewById(R.id.deviced_nicname).performClick();
            AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) rename.findViewById(R.id.modify_new_name)).setText("后门");
            rename.findViewById(R.id.queren).performClick();
            // Both the failure toast and the closed dialog are awaited, so a request error must
            // also dismiss the dialog.
            assertTrue(Backend.waitFor(() -> "修改名字失败".equals(toast()) && !rename.isShowing(), 100));
            d.findViewById(R.id.delete_device).performClick();
            Dialog delete = ShadowDialog.getLatestDialog();
            delete.findViewById(R.id.shanchu).performClick();
            assertTrue(Backend.waitFor(() -> "删除钥匙失败".equals(toast()) && !delete.isShowing(), 100));
            // Gateway is started straight with the device id, still under the unreachable port.
            Gateway g = start(Gateway.class, new Intent(d, Gateway.class).putExtra("device_id", id));
            ((EditText) g.findViewById(R.id.wangguanhao)).setText("GW" + id);
            g.findViewById(R.id.wancheng).performClick();
            assertTrue(Backend.waitFor(() -> "添加失败".equals(toast()), 100));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void deviceDetailsDeletesTheKey() throws Exception {
        String id = lock("Sk", "0101");
        DeviceDetails d = details(id);
        d.findViewById(R.id.delete_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shanchu).performClick();
        // Deletion must finish the activity, clear every entry in "value", and remove the lock
        // from the server's sync.
        assertTrue(Backend.waitFor(d::isFinishing, 100));
        assertEquals("删除钥匙成功", toast());
        assertTrue(prefs("value").getAll().isEmpty());
        assertFalse(sync().contains(id));
    }

    @Test
    public void ordinaryUserAndServiceTimeRowsFollowTheSyncedRole() throws Exception {
        String id = "Slock" + user.substring(3);
        // A hand-built sync reply with type "anytime", no users, battery "/" and typecode 201 puts
        // this account in a non-owner role for the lock.
        SyncJsonAnalyze.JsonAnalyze("{\"status\":1,\"devices\":[{\"device_id\":\"" + id + "\",\"device_key\":\"" + KEY
                + "\",\"device_battery\":\"/\",\"typecode\":201}],\"mappings\":[{\"device_id\":\"" + id + "\",\"device_name\":"
                + "\"门禁\",\"email\":\"" + user + "\",\"type\":\"anytime\",\"expire_time\":\"2030-01-01 00:00:00\","
                + "\"start_time\":\"2020-01-01 00:00:00\",\"id\":\"1\"}],\"users\":[]}", RuntimeEnvironment.getApplication());
        DeviceDetails d = details(id);
        // In this role the gateway and remote-password rows are hidden, the buy row is shown, and
        // the expiry text appears as is.
        assertEquals(View.GONE, d.findViewById(R.id.lin_wangguan).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.yuanchengmimaguangli).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.goumai).getVisibility());
        assertEquals("2030-01-01 00:00:00", text(d, R.id.Gatewaynum));
        d.findViewById(R.id.deviced_nicname).performClick();
        // Renaming is refused at once with a toast, with no request awaited.
        assertEquals("你没有权限修改设备名字！！", toast());
        // Once ekey_order_enabled is "0", a new details screen shows "长期" and hides the buy row.
        prefs("user1").edit().putString("ekey_order_enabled", "0").commit(); // the property office sells no time
        DeviceDetails d2 = details(id);
        assertEquals("长期", text(d2, R.id.Gatewaynum));
        assertEquals(View.GONE, d2.findViewById(R.id.goumai).getVisibility());
    }

    @Test
    public void gatewayBindsAndUnbindsTheBridgeNumber() throws Exception {
        String id = lock("Sk", "0101"), bridge = "GW" + id;
        DeviceDetails d = details(id);
        d.findViewById(R.id.lin_wangguan).performClick();
        Gateway g = start(Gateway.class, next(d));
        // Before binding, the Gateway screen shows the no-time text.
        assertEquals("无时间请联系客服", text(g, R.id.time));
        ((EditText) g.findViewById(R.id.wangguanhao)).setText(bridge);
        g.findViewById(R.id.wancheng).performClick();
        assertTrue(Backend.waitFor(g::isFinishing, 100));
        assertEquals("添加成功", toast());

        // A new DeviceDetails rereads the device info, so its name gains the "(离线)" suffix only
        // after the bridge is bound.
        DeviceDetails d2 = details(id); // now shows the gateway from get_deviceInfo
        assertTrue(Backend.waitFor(() -> text(d2, R.id.Device_name).endsWith("(离线)"), 100));
        d2.findViewById(R.id.lin_wangguan).performClick();
        Gateway g2 = start(Gateway.class, next(d2));
        assertEquals(bridge, text(g2, R.id.wangguanhao));
        assertEquals("9999-01-01", text(g2, R.id.time));
        ((EditText) g2.findViewById(R.id.wangguanhao)).setText("");
        g2.findViewById(R.id.wancheng).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确认要解除网关吗？", ((TextView) confirm.findViewById(R.id.textView2)).getText().toString());
        confirm.findViewById(R.id.queren).performClick();
        assertTrue(Backend.waitFor(g2::isFinishing, 100));
        assertFalse(Backend.post("/get_deviceInfo", "username", user, "password", PWD, "device_id", id).contains(bridge));
    }

    @Test
    public void gatewayRefusesABridgeBoundElsewhereAndAnEmptyNumber() throws Exception {
        String id = lock("Sk", "0101");
        // A second lock, e.g. "Sk934500007" for id "Sk34500007", is bound to the bridge first, so
        // the first lock's attempt must be refused.
        Backend.device(user, PWD, "Sk9" + id.substring(2), "C0FFED" + user.substring(5), KEY, "0101");
        Backend.post("/update_device_bridgenum", "username", user, "password", PWD, "deviceid", "Sk9" + id.substring(2),
                "bridgenum", "GW" + id);
        Gateway g = start(Gateway.class, new Intent(RuntimeEnvironment.getApplication(), Gateway.class).putExtra("device_id", id));
        // With the field empty the refusal toast comes at once, before any request.
        g.findViewById(R.id.wancheng).performClick();
        assertEquals("本设备没有绑定网关，只能绑定网关，请输入网关。", toast());
        ((EditText) g.findViewById(R.id.wangguanhao)).setText("GW" + id);
        g.findViewById(R.id.wancheng).performClick();
        // The server's refusal must leave the Gateway screen open.
        assertTrue(Backend.waitFor(() -> toast().startsWith("网关已经绑定设备，无法绑定新设备"), 100));
        assertFalse(g.isFinishing());
    }

    @Test
    public void remotePasswordIsSavedOnTheServer() throws Exception {
        String id = lock("Sk", "0101");
        // The bridge is bound straight at the server, so details shows the remote-password row
        // once device info arrives.
        Backend.post("/update_device_bridgenum", "username", user, "password", PWD, "deviceid", id, "bridgenum", "GW" + id);
        DeviceDetails d = details(id);
        assertTrue(Backend.waitFor(() -> text(d, R.id.Device_name).endsWith("(离线)"), 100));
        d.findViewById(R.id.yuanchengmimaguangli).performClick();
        Intent r = next(d);
        RemotePwd remote = start(RemotePwd.class, r);
        WebView web = remote.findViewById(R.id.webView);
        // getFile keeps path and query of the page the WebView loaded, so posting it fetches the
        // same list after the add.
        String shown = new java.net.URL(shadowOf(web).getLastLoadedUrl()).getFile(); // the page the WebView asks for
        remote.findViewById(R.id.and).performClick();
        AddLongPwd add = start(AddLongPwd.class, next(remote));
        ((EditText) add.findViewById(R.id.pwdname)).setText("保洁");
        add.findViewById(R.id.random).performClick();
        // The random button fills the password field; its text is read back so the page can be
        // searched for it.
        String pwd = text(add, R.id.pwd);
        add.findViewById(R.id.wancheng).performClick();
        assertTrue(Backend.waitFor(add::isFinishing, 100));
        assertEquals("添加成功.", toast());
        String page = Backend.post(shown);
        // The new row must carry the name, the generated password and the end "2099-1-1 00:00".
        assertTrue(page, page.contains("保洁</td><td>" + pwd + "</td><td>") && page.contains("到 2099-1-1 00:00"));
    }

    @Test
    public void addLongPwdChecksItsFieldsAndPeriod() throws Exception {
        AddLongPwd add = start(AddLongPwd.class, new Intent(RuntimeEnvironment.getApplication(), AddLongPwd.class)
                .putExtra("device_id", "Sk9" + user.substring(3)));
        add.findViewById(R.id.wancheng).performClick();
        assertEquals("用户名或者密码不正确.", toast());
        add.findViewById(R.id.time).performClick();
        AlertDialog period = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) period.findViewById(R.id.start_DatePicker)).updateDate(2031, 0, 1);
        ((DatePicker) period.findViewById(R.id.end_DatePicker)).updateDate(2030, 0, 1);
        period.findViewById(R.id.queren).performClick();
        assertEquals("选择时间不正确，请重新选择.", toast());
        assertEquals("", text(add, R.id.zongtime));
        ((EditText) add.findViewById(R.id.pwdname)).setText("访客");
        ((EditText) add.findViewById(R.id.pwd)).setText("123456");
        add.findViewById(R.id.wancheng).performClick(); // a lock the account does not manage
        assertTrue(Backend.waitFor(() -> "添加失败.".equals(toast()), 100));
        assertFalse(add.isFinishing());
    }

    @Test
    public void buyingServiceTimeReachesAnUnpaidResultWhoseCallButtonDials() throws Exception {
        String id = lock("Slock", "0201");
        Robolectric.buildActivity(MainActivity.class).setup(); // fetches the property office's phone
        assertTrue(Backend.waitFor(() -> prefs("user1").contains("communityPhone"), 100));
        MenJinDueTime due = start(MenJinDueTime.class, new Intent(RuntimeEnvironment.getApplication(), MenJinDueTime.class)
                .putExtra("device_id", id).putExtra("millis", "2030-01-01 00:00:00"));
        due.findViewById(R.id.chongzhi).performClick();
        SelectionOfGoods goods = start(SelectionOfGoods.class, next(due));
        assertEquals("门" + id, text(goods, R.id.shebeimingzi));
        ListView list = goods.findViewById(R.id.listview);
        assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 100));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The seeded product lasts 30 days, so 2030-01-01 plus 30 days shows "2030-01-31".
        assertEquals("2030-01-31", text(goods, R.id.dalytime));
        goods.findViewById(R.id.fukuan).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.queren).performClick();
        Intent pay = next(goods);
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        WXPayEntryActivity result = start(WXPayEntryActivity.class, pay);
        // Idling the looper lets the result screen show the payment result before its text is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("支付状态     取消支付", text(result, R.id.tv_result_payresult));
        result.findViewById(R.id.button1).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("你取消了支付，可以重新购买哦！", ((TextView) again.findViewById(R.id.zhifujieguo)).getText().toString());
        result.findViewById(R.id.textView2_communityPhone).performClick();
        Intent call = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // "10000" is the phone seeded in the backend's property info, which MainActivity stored as
        // communityPhone.
        assertEquals("tel:10000", call.getDataString());
    }

    @Test
    public void goodsScreenTakesAnUnnamedLockAndAnyExpiryAndChargesTheWholePrice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SelectionOfGoods unnamed = start(SelectionOfGoods.class, new Intent(app, SelectionOfGoods.class)
                .putExtra("device_id", "Slock" + user.substring(3)).putExtra("millis", "1893456000000")); // as the gateway info gives it
        assertEquals("", text(unnamed, R.id.shebeimingzi));
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(1893456000000L)), text(unnamed, R.id.startTime));
        String id = lock("Slock", "0201");
        // An empty millis must only not crash start-up; nothing is asserted.
        start(SelectionOfGoods.class, new Intent(app, SelectionOfGoods.class).putExtra("device_id", id).putExtra("millis", ""));
        // A price of "0.29" checks that the whole price is charged: 0.29 * 100 as a double is
        // 28.999999999999996, so truncating it would log 28, not 29.
        Backend.edit(data -> data.replace("\"price\":\"10\"", "\"price\":\"0.29\""));
        try {
            SelectionOfGoods goods = start(SelectionOfGoods.class, new Intent(app, SelectionOfGoods.class)
                    .putExtra("device_id", id).putExtra("millis", "2030-01-01 00:00:00"));
            ListView list = goods.findViewById(R.id.listview);
            assertTrue(Backend.waitFor(() -> list.getAdapter() != null, 100));
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            goods.findViewById(R.id.fukuan).performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.queren).performClick();
            assertTrue(ShadowLog.getLogsForTag("xml").stream().anyMatch(l -> l.msg.equals("价格是：29")));
            next(goods); // the order task ends here, not in the next test
        } finally {
            // Restored even on failure, since every later test reads the same data file.
            Backend.edit(data -> data.replace("\"price\":\"0.29\"", "\"price\":\"10\""));
        }
    }

    @Test
    public void serviceTimeRulesForPermanentKeysAndNoChosenGoods() throws Exception {
        String id = lock("Slock", "0201");
        Application app = RuntimeEnvironment.getApplication();
        MenJinDueTime due = start(MenJinDueTime.class, new Intent(app, MenJinDueTime.class).putExtra("device_id", id)
                .putExtra("millis", "9999-01-01 00:00:00"));
        // A 9999 expiry counts as permanent: the recharge button only toasts and starts no
        // activity.
        assertEquals("长期有效无需充值", text(due, R.id.time));
        due.findViewById(R.id.chongzhi).performClick();
        assertEquals("你的设备长期有效无需充值！！", toast());
        assertEquals(null, shadowOf(due).getNextStartedActivity());
        SelectionOfGoods goods = start(SelectionOfGoods.class, new Intent(app, SelectionOfGoods.class)
                .putExtra("device_id", id).putExtra("millis", "2030-01-01 00:00:00"));
        // Paying with no product chosen toasts "请选择商品" and starts nothing.
        goods.findViewById(R.id.fukuan).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.queren).performClick();
        assertEquals("请选择商品", toast());
        assertEquals(null, shadowOf(goods).getNextStartedActivity());
    }
}
