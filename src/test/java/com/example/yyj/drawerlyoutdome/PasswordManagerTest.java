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
    FakeLock lock;
    MainActivity main;
    RecyclerView rows;

    @Before
    public void pickTheLockInTheRightDrawer() throws Exception {
        DrawerJobsTest.fresh();
        lock = DrawerJobsTest.lock(true);
        DrawerJobsTest.onServer(lock, KEY);
        main = DrawerJobsTest.start();
        DrawerJobsTest.pick(main, lock);
        rows = main.findViewById(R.id.right_recyclerView_password);
    }

    void tap(String row) {
        row(rows, row).performClick();
    }

    @Test
    public void syncTemporaryPasswordsShowsAndStoresThem() throws Exception {
        lock.temporary.add("123456");
        lock.temporary.add("654321");
        tap("点击同步密码");
        assertTrue(Backend.waitFor(() -> row(rows, "654321") != null, 100));
        assertNotNull(row(rows, "123456"));
        assertEquals("123456,654321", MySharedPreferences.getValue(main, "tp", lock.address));
    }

    @Test
    public void generateTemporaryPasswordShowsTheLocksNewPassword() throws Exception {
        tap("点击生成密码");
        assertTrue(Backend.waitFor(() -> lock.temporary.size() == 1 && row(rows, lock.temporary.get(0)) != null, 100));
    }

    @Test
    public void commonPasswordIsAddedListedAndDeleted() throws Exception {
        main.findViewById(R.id.right_Commonpassword).performClick();
        tap("添加常用密码");
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.en_password_name)).setText("front");
        ((EditText) add.findViewById(R.id.en_password)).setText("2468");
        add.findViewById(R.id.add_password).performClick();
        assertTrue(Backend.waitFor(() -> lock.common.size() == 1, 100));
        assertEquals("2468", lock.common.get(0).digits);
        Backend.waitFor(() -> false, 2);
        assertEquals("添加成功", toast());
        assertFalse(add.isShowing());

        tap("获取已经添加的密码");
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
        main.findViewById(R.id.right_Commonpassword).performClick();
        tap("获取已经添加的密码");
        assertTrue(Backend.waitFor(() -> row(rows, "没有密码") != null, 100));
        assertNull(MySharedPreferences.getValue(main, "cp", lock.address));
        main.findViewById(R.id.right_TemporaryPassword).performClick();
        tap("点击同步密码");
        assertTrue(Backend.waitFor(() -> row(rows, "没有密码") != null, 100));
        assertNull(MySharedPreferences.getValue(main, "tp", lock.address));
    }
}
