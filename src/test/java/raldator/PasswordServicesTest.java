/*
 * Runs each lock-password screen with Robolectric, starts the raldator service it asks for, and
 * checks the FakeLock's common and temporary passwords, mode and counters against the screens'
 * lists and toasts. lock() installs one FakeLock and stores the app's key for it. screen() builds
 * a screen with extras, run() builds and starts the service from that screen's recorded
 * startService intent, and again() passes later intents from the same or a following screen to
 * that running service. Multi-screen flows follow the intents each screen starts and build the
 * next activity from them by hand. Results come back asynchronously, so the tests poll with
 * Backend.waitFor.
 */
package raldator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import activitypackage.AddCommonPassword;
import activitypackage.CommonPasswordManager;
import activitypackage.DevicesSettingUp;
import activitypackage.GenerateSyncPassword;
import activitypackage.LongOpenNormallyClosed;
import activitypackage.TemporaryPassword;
import example.guomen.Backend;
import example.guomen.R;
import lockdevice.FakeLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The lock-password screens and their raldator services against the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
public class PasswordServicesTest {
    /**
     * KEY is always the FakeLock's key; the app holds it too unless a test hands lock() another
     * one.
     */
    static final String ID = "Sk000001", KEY = "00112233445566778899aabbccddeeff";

    /** Installs the lock and stores the key the app holds for it, as sync does (prefs "value"[device_id]). */
    static FakeLock lock(String appKey) {
        FakeLock lock = FakeLock.install(ID, "C0:00:00:00:00:01", KEY, "65", "01f4", true);
        // "0"→ID and ID→appKey go into prefs "value" in one commit, so a differing appKey makes
        // the lock refuse the app.
        RuntimeEnvironment.getApplication().getSharedPreferences("value", Context.MODE_PRIVATE).edit()
                .putString("0", ID).putString(ID, appKey).commit();
        return lock;
    }

    /**
     * Extras are name/value pairs: Integer values go in as int extras and any other value is cast
     * to String, e.g. ("v", 1, "t", "门锁长开") gives an int "v" and a String "t". An odd count or a
     * value of another type throws.
     */
    static <T extends Activity> T screen(Class<T> c, Object... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2)
            if (extras[k + 1] instanceof Integer) i.putExtra((String) extras[k], (Integer) extras[k + 1]);
            else i.putExtra((String) extras[k], (String) extras[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Runs the service the screen asked for (Robolectric only records startService). */
    @SuppressWarnings("unchecked")
    static ServiceController<Service> run(Activity a) throws Exception {
        // getNextStartedService pops the oldest recorded intent, so each call takes the next
        // service the screen asked for; a screen that asked for none yields null, and this throws.
        Intent i = shadowOf(a).getNextStartedService();
        Class<Service> c = (Class<Service>) Class.forName(i.getComponent().getClassName());
        // The controller is returned after start id 1 so again() can send the same instance more
        // intents.
        ServiceController<Service> s = Robolectric.buildService(c, i).create();
        s.startCommand(0, 1);
        return s;
    }

    /** Hands the screen's next startService intent to the already running service. */
    static void again(ServiceController<Service> s, Activity a) {
        // Every further intent is delivered as start id 2 to the same service instance, so state
        // from its first start stays with it.
        s.withIntent(shadowOf(a).getNextStartedService()).startCommand(0, 2);
    }

    static void click(AlertDialog d, int id) {
        d.findViewById(id).performClick();
    }

    static String rows(Activity a, int listId) {
        Adapter ad = ((ListView) a.findViewById(listId)).getAdapter();
        StringBuilder b = new StringBuilder();
        // Each row's trimmed text is joined with "|", e.g. "后门|前门" for two rows; an empty adapter
        // gives "". Screens with nothing to list show their placeholder text as one row.
        for (int i = 0; i < ad.getCount(); i++) b.append(i == 0 ? "" : "|").append(ad.getItem(i).toString().trim());
        return b.toString();
    }

    static void seed(FakeLock lock, int slot, String name, String digits) throws Exception {
        // The name's UTF-8 bytes are cut or padded to 12, and the padding is filled with '#'; "前门"
        // is 6 bytes, so it gets six '#'. A name over 12 bytes is cut and gets no '#'.
        byte[] raw = Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 12);
        for (int i = name.getBytes(StandardCharsets.UTF_8).length; i < 12; i++) raw[i] = '#';
        // Code's (byte[], String) constructor is reached by reflection and made accessible; the
        // entry goes into lock.common under the given slot, replacing any entry already there.
        Constructor<FakeLock.Code> c = FakeLock.Code.class.getDeclaredConstructor(byte[].class, String.class);
        c.setAccessible(true);
        lock.common.put(slot, c.newInstance(raw, digits));
    }

    @Test
    public void commonPasswordsAreListedAndOneIsDeleted() throws Exception {
        FakeLock lock = lock(KEY);
        seed(lock, 0, "前门", "123456");
        // Slots 0 and 3 are filled; the list must show slot 3 first.
        seed(lock, 3, "后门", "654321");
        CommonPasswordManager manager = screen(CommonPasswordManager.class, "device_id", ID);
        ServiceController<Service> service = run(manager);
        // The manager screen finishes once its service has read the lock, and the list screen is
        // built from the activity intent it started.
        assertTrue(Backend.waitFor(manager::isFinishing, 100));
        DevicesSettingUp list = Robolectric.buildActivity(DevicesSettingUp.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        assertEquals("后门|前门", rows(list, R.id.device_listview));
        ListView lv = list.findViewById(R.id.device_listview);
        // Row 0 is slot 3's "后门"; confirming makes the list screen start the service again, and
        // again() delivers that intent to the running one.
        lv.performItemClick(null, 0, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.queren);
        again(service, list);
        // Only slot 0 may remain on the lock, and the list screen must be refreshed to that one
        // row.
        assertTrue(Backend.waitFor(() -> lock.common.size() == 1, 100));
        assertEquals("前门", lock.common.get(0).name);
        assertEquals("前门", rows(list, R.id.device_listview));
    }

    @Test
    public void commonPasswordIsAddedFromTheEmptyList() throws Exception {
        FakeLock lock = lock(KEY);
        CommonPasswordManager manager = screen(CommonPasswordManager.class, "device_id", ID);
        ServiceController<Service> lister = run(manager);
        assertTrue(Backend.waitFor(manager::isFinishing, 100));
        ActivityController<DevicesSettingUp> lc = Robolectric.buildActivity(DevicesSettingUp.class,
                shadowOf(manager).getNextStartedActivity()).setup();
        DevicesSettingUp list = lc.get();
        assertEquals("没有常用密码请点击右上角添加", rows(list, R.id.device_listview));
        list.findViewById(R.id.device_add_pwdname).performClick();
        // The add button finishes the list screen, which starts AddCommonPassword; that screen is
        // taken below from its started activity.
        assertTrue(list.isFinishing());
        lc.pause().stop().destroy(); // stops the list service, which frees the lock
        // Destroying the list screen must stop CommonPasswordManagerService; Robolectric only
        // records that stop, so lister.destroy() runs the service's teardown by hand.
        assertEquals(CommonPasswordManagerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        lister.destroy();
        AddCommonPassword add = Robolectric.buildActivity(AddCommonPassword.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The connecting dialog is taken before the service runs, so the poll checks that this
        // very dialog closes once the service is ready.
        AlertDialog connecting = ShadowAlertDialog.getLatestAlertDialog();
        ServiceController<Service> service = run(add);
        assertTrue(Backend.waitFor(() -> !connecting.isShowing(), 100));
        ((EditText) add.findViewById(R.id.edit_name)).setText("家人");
        ((EditText) add.findViewById(R.id.edit_pwd)).setText("135790");
        // Complete sends a second intent to the same service; the lock must then hold exactly the
        // typed name and digits.
        add.findViewById(R.id.addpwd_complete).performClick();
        again(service, add);
        assertTrue(Backend.waitFor(add::isFinishing, 100));
        assertEquals(1, lock.common.size());
        assertEquals("家人", lock.common.firstEntry().getValue().name);
        assertEquals("135790", lock.common.firstEntry().getValue().digits);
    }

    @Test
    public void generatedTemporaryPasswordIsShown() throws Exception {
        FakeLock lock = lock(KEY);
        ActivityController<TemporaryPassword> tc = Robolectric.buildActivity(TemporaryPassword.class,
                new Intent().putExtra("device_id", ID)).setup();
        TemporaryPassword temp = tc.get();
        assertEquals("本地没有常用密码请点击右下角添加或者左下角同步", rows(temp, R.id.TemporaryPassword_listview));
        // Generating asks for confirmation first; confirming starts GenerateSyncPassword.
        temp.findViewById(R.id.Generate_password).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.queren);
        GenerateSyncPassword gen = Robolectric.buildActivity(GenerateSyncPassword.class,
                shadowOf(temp).getNextStartedActivity()).setup().get();
        run(gen);
        assertTrue(Backend.waitFor(gen::isFinishing, 100));
        assertEquals(1, lock.temporary.size());
        // The list is checked after the screen is stopped and brought back through restart, start
        // and resume, and must show the one password the lock generated.
        tc.pause().stop().restart().start().resume();
        assertEquals(lock.temporary.get(0), rows(temp, R.id.TemporaryPassword_listview));
    }

    @Test
    public void syncedTemporaryPasswordsAreShown() throws Exception {
        FakeLock lock = lock(KEY);
        // Two passwords are already on the lock; syncing must list them in order without adding
        // any to the lock.
        lock.temporary.addAll(Arrays.asList("102030", "908070"));
        ActivityController<TemporaryPassword> tc = Robolectric.buildActivity(TemporaryPassword.class,
                new Intent().putExtra("device_id", ID)).setup();
        TemporaryPassword temp = tc.get();
        // Sync starts GenerateSyncPassword directly, with no confirm dialog.
        temp.findViewById(R.id.Sync_password).performClick();
        GenerateSyncPassword sync = Robolectric.buildActivity(GenerateSyncPassword.class,
                shadowOf(temp).getNextStartedActivity()).setup().get();
        run(sync);
        assertTrue(Backend.waitFor(sync::isFinishing, 100));
        tc.pause().stop().restart().start().resume();
        assertEquals("102030|908070", rows(temp, R.id.TemporaryPassword_listview));
        assertEquals(2, lock.temporary.size());
    }

    @Test
    public void lockIsSetLongClosed() throws Exception {
        FakeLock lock = lock(KEY);
        // "v" 1 with this title must set mode 1 on the lock and show the matching success toast.
        LongOpenNormallyClosed screen = screen(LongOpenNormallyClosed.class, "v", 1, "t", "门锁长闭", "device_id", ID);
        run(screen);
        assertTrue(Backend.waitFor(screen::isFinishing, 100));
        assertEquals(1, lock.mode);
        assertEquals("门锁长闭设置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongKeyStillClosesEveryScreen() throws Exception {
        // The app holds a key that differs from the lock's, so each command is refused. All four
        // screens must still finish, with four refusals in all, settings never entered, mode -1,
        // no "list" extra and nothing stored in prefs "TemporaryPassword".
        FakeLock lock = lock("ffeeddccbbaa99887766554433221100");
        AddCommonPassword add = screen(AddCommonPassword.class, "device_id", ID);
        run(add);
        assertTrue(Backend.waitFor(add::isFinishing, 100));
        LongOpenNormallyClosed open = screen(LongOpenNormallyClosed.class, "v", 0, "t", "门锁长开", "device_id", ID);
        run(open);
        assertTrue(Backend.waitFor(open::isFinishing, 100));
        assertEquals("门锁长开设置失败，请把手机靠近锁重试！！", ShadowToast.getTextOfLatestToast());
        GenerateSyncPassword sync = screen(GenerateSyncPassword.class, "v", 0, "t", "同步密码", "device_id", ID);
        run(sync);
        assertTrue(Backend.waitFor(sync::isFinishing, 100));
        CommonPasswordManager manager = screen(CommonPasswordManager.class, "device_id", ID);
        run(manager);
        assertTrue(Backend.waitFor(manager::isFinishing, 100));
        assertNull(shadowOf(manager).getNextStartedActivity().getStringExtra("list"));
        assertEquals(4, lock.refused);
        assertEquals(0, lock.settingsEntered);
        assertEquals(-1, lock.mode);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("TemporaryPassword", Context.MODE_PRIVATE)
                .contains(ID));
    }

    @Test
    public void badPasswordOrNoLockStillClosesTheScreen() throws Exception {
        FakeLock lock = lock(KEY);
        AddCommonPassword add = screen(AddCommonPassword.class, "device_id", ID);
        ServiceController<Service> service = run(add);
        assertTrue(Backend.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 100));
        ((EditText) add.findViewById(R.id.edit_name)).setText("家人");
        ((EditText) add.findViewById(R.id.edit_pwd)).setText("12345a");
        add.findViewById(R.id.addpwd_complete).performClick();
        again(service, add);
        assertTrue(Backend.waitFor(add::isFinishing, 100));
        assertEquals("添加密码失败！！", ShadowToast.getTextOfLatestToast());
        assertTrue(lock.common.isEmpty());
        // The first service is torn down before the second part begins.
        service.destroy();

        FakeLock.install("Sk000002", "C0:00:00:00:00:02", KEY, "65", "01f4", true); // the wanted lock is out of reach
        // Asks for "Sk000009", which no FakeLock here has.
        LongOpenNormallyClosed open = screen(LongOpenNormallyClosed.class, "v", 0, "t", "门锁长开", "device_id", "Sk000009");
        run(open);
        // Not closed within the first 150 but closed within the next 60: the screen gives up after
        // a bounded search, neither at once nor never.
        assertFalse(Backend.waitFor(open::isFinishing, 150));
        assertTrue(Backend.waitFor(open::isFinishing, 60));
    }
}
