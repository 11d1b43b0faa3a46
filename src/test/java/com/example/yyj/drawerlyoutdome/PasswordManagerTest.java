/*
 * Drives the right drawer's password list in MainActivity against a FakeLock that is picked in the
 * drawer before every test. Tests tap list rows by their visible text and run the main looper
 * through Backend.waitFor until rows appear. They then check three things: the rows shown, the
 * lock's temporary and common lists, and what MySharedPreferences keeps per lock address under
 * "tp" and "cp". The fields are set once per test in the @Before method and shared by the helpers,
 * so each test starts from a freshly started activity with the lock already chosen.
 */
package com.example.yyj.drawerlyoutdome;

import static com.example.yyj.drawerlyoutdome.DrawerJobsTest.KEY;
import static com.example.yyj.drawerlyoutdome.DrawerJobsTest.row;
import static com.example.yyj.drawerlyoutdome.DrawerJobsTest.toast;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.example.yyj.drawerlyoutdome.untils.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import example.guomen.Backend;
import lockdevice.FakeLock;

/** The right drawer's password manager against the stand-in lock of the device picked in its spinner. */
@RunWith(RobolectricTestRunner.class)
public class PasswordManagerTest {
    /**
     * Its temporary and common lists are read and changed directly by the tests, and its opened
     * counter records unlock requests.
     */
    FakeLock lock;
    MainActivity main;
    /**
     * The right drawer's password RecyclerView; every row lookup and tap in this class goes
     * through it.
     */
    RecyclerView rows;

    @Before
    public void pickTheLockInTheRightDrawer() throws Exception {
        // Order as written: the lock and its server entry with KEY are made before start() builds
        // the activity, and pick() needs that running activity.
        DrawerJobsTest.fresh();
        lock = DrawerJobsTest.lock(true);
        DrawerJobsTest.onServer(lock, KEY);
        main = DrawerJobsTest.start();
        DrawerJobsTest.pick(main, lock);
        rows = main.findViewById(R.id.right_recyclerView_password);
    }

    /**
     * Clicks the row whose text matches; the tests treat a null from row() as "no such row", so
     * tapping a missing row fails with an exception.
     */
    void tap(String row) {
        row(rows, row).performClick();
    }

    @Test
    public void syncTemporaryPasswordsShowsAndStoresThem() throws Exception {
        // Two temporary passwords on the lock before the sync; the stored value must list them
        // comma-joined in this order, under the lock's address.
        lock.temporary.add("123456");
        lock.temporary.add("654321");
        tap("点击同步密码");
        // 100 steps are up to 10 s of looper clock, 100 ms per step; the second password's row is
        // awaited, then the first is checked without waiting.
        assertTrue(Backend.waitFor(() -> row(rows, "654321") != null, 100));
        assertNotNull(row(rows, "123456"));
        assertEquals("123456,654321", MySharedPreferences.getValue(main, "tp", lock.address));
    }

    @Test
    public void generateTemporaryPasswordShowsTheLocksNewPassword() throws Exception {
        // The lock's temporary list starts empty here, so size 1 means generation added exactly
        // one password, and that password must appear as a row.
        tap("点击生成密码");
        assertTrue(Backend.waitFor(() -> lock.temporary.size() == 1 && row(rows, lock.temporary.get(0)) != null, 100));
    }

    @Test
    public void commonPasswordIsAddedListedAndDeleted() throws Exception {
        // Switches the list to the common-password tab before its rows are tapped.
        main.findViewById(R.id.right_Commonpassword).performClick();
        tap("添加常用密码");
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.en_password_name)).setText("front");
        ((EditText) add.findViewById(R.id.en_password)).setText("2468");
        add.findViewById(R.id.add_password).performClick();
        assertTrue(Backend.waitFor(() -> lock.common.size() == 1, 100));
        assertEquals("2468", lock.common.get(0).digits);
        // Two steps with a condition that never holds just advance the looper clock by 200 ms so
        // the result toast is posted; the false return is ignored.
        Backend.waitFor(() -> false, 2);
        assertEquals("添加成功", toast());
        assertFalse(add.isShowing());

        tap("获取已经添加的密码");
        // Common rows read as index, dash, name, so the first password named "front" shows as
        // "1-front".
        assertTrue(Backend.waitFor(() -> row(rows, "1-front") != null, 100));
        tap("1-front");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmdelete).performClick();
        assertTrue(Backend.waitFor(() -> lock.common.isEmpty(), 100));
        Backend.waitFor(() -> false, 2);
        assertEquals("刪除成功", toast());
        assertNull(row(rows, "1-front"));
    }

    @Test
    public void failureTextsAreShownButNotStoredAsPasswords() throws Exception {
        // On a lock with no passwords both tabs show the "没有密码" row, and neither "cp" nor "tp"
        // gets a value for this lock.
        main.findViewById(R.id.right_Commonpassword).performClick();
        tap("获取已经添加的密码");
        assertTrue(Backend.waitFor(() -> row(rows, "没有密码") != null, 100));
        assertNull(MySharedPreferences.getValue(main, "cp", lock.address));
        main.findViewById(R.id.right_TemporaryPassword).performClick();
        tap("点击同步密码");
        assertTrue(Backend.waitFor(() -> row(rows, "没有密码") != null, 100));
        assertNull(MySharedPreferences.getValue(main, "tp", lock.address));
    }

    /** Adds the common password "p" + digits through the common tab's dialog. */
    void addCommon(String digits) throws Exception {
        // The count is taken before the dialog so the wait below checks for exactly one more
        // password, whatever was added earlier.
        int before = lock.common.size();
        tap("添加常用密码");
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.en_password_name)).setText("p" + digits);
        ((EditText) add.findViewById(R.id.en_password)).setText(digits);
        add.findViewById(R.id.add_password).performClick();
        assertTrue(Backend.waitFor(() -> lock.common.size() == before + 1, 100));
    }

    /** From the first stored password row on, the lock answers no more password reads, as out of range. */
    void lockGoesAwayAfterTheFirstPassword(Runnable away) {
        // The observer stays registered, so the action runs on every full data change that leaves
        // exactly 3 items, not only the first one.
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (rows.getAdapter().getItemCount() == 3) away.run();
            }
        });
    }

    @Test
    public void temporarySyncKeepsOtherLocksPasswordsAndReportsAFailedRead() throws Exception {
        // An entry for another address is stored first; the sync of this lock must leave it
        // untouched.
        MySharedPreferences.keep(main, "tp", "12:34:56:78:FF:FF", "111111");
        lock.temporary.add("123456");
        tap("点击同步密码");
        assertTrue(Backend.waitFor(() -> row(rows, "123456") != null, 100));
        assertEquals("111111", MySharedPreferences.getValue(main, "tp", "12:34:56:78:FF:FF"));
        lock.temporary.add("654321");
        tap("点击同步密码");
        // Registered after the tap but before waitFor runs the looper; clearing the lock's list
        // then makes the remaining reads fail, which must show "同步失败". 800 steps allow up to 80 s
        // of looper clock.
        lockGoesAwayAfterTheFirstPassword(lock.temporary::clear);
        assertTrue(Backend.waitFor(() -> row(rows, "同步失败") != null, 800));
    }

    @Test
    public void commonSyncKeepsOtherLocksPasswordsAndReportsAFailedRead() throws Exception {
        // Same check for common passwords: "1-back" belongs to another address and must survive.
        // Two passwords are added so that a read is still pending when the lock's list is cleared.
        MySharedPreferences.keep(main, "cp", "12:34:56:78:FF:FF", "1-back");
        main.findViewById(R.id.right_Commonpassword).performClick();
        addCommon("2468");
        addCommon("1357");
        tap("获取已经添加的密码");
        assertTrue(Backend.waitFor(() -> row(rows, "2-p1357") != null, 100));
        assertEquals("1-back", MySharedPreferences.getValue(main, "cp", "12:34:56:78:FF:FF"));
        tap("获取已经添加的密码");
        lockGoesAwayAfterTheFirstPassword(lock.common::clear);
        assertTrue(Backend.waitFor(() -> row(rows, "同步失败") != null, 800));
    }

    @Test
    public void lockOpensAfterASyncWithNoPasswordsAndAfterAnAdd() throws Exception {
        // The first unlock follows a sync that found no passwords. The 45 steps only advance the
        // clock by 4.5 s, and the second unlock follows an add, so the lock's opened counter must
        // reach 2.
        tap("点击同步密码");
        assertTrue(Backend.waitFor(() -> row(rows, "没有密码") != null, 100));
        main.findViewById(R.id.openlock).performClick();
        main.findViewById(R.id.open_img).performClick();
        assertTrue(Backend.waitFor(() -> lock.opened == 1, 200));
        Backend.waitFor(() -> false, 45);
        main.findViewById(R.id.right_Commonpassword).performClick();
        addCommon("2468");
        main.findViewById(R.id.open_img).performClick();
        assertTrue(Backend.waitFor(() -> lock.opened == 2, 200));
    }
}
