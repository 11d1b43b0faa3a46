/*
 * Drives the account screens under Robolectric against a Backend started before each test. Each
 * test checks toasts, started activities and the "user1" preferences. Most tests make their own
 * account with account or phone, move between screens with click and next, and use waitFor for
 * replies that arrive later. Steps placed inside replying are checked against the given status and
 * body, which the failure toasts then reflect. Outcomes are often confirmed by logging in again,
 * because a password change only shows up at the next login.
 */
package activitypackage;

import static activitypackage.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import example.guomen.Backend;
import example.guomen.MainActivity;
import example.guomen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, register, password recovery, password change and sign-out, through their screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    /**
     * A correct login starts MainActivity and stores the username and nickname in "user1". The
     * nickname is "n" followed by the name from index 7 on, so "12345678901" gives "n8901".
     */
    @Test
    public void loginOpensTheMainScreenAndKeepsTheAccount() throws Exception {
        String user = account("secret1");
        Intent started = logIn(user, "secret1");
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(user, prefs("user1").getString("username", ""));
        assertEquals("n" + user.substring(7), prefs("user1").getString("nickname", ""));
        LandActivity again = Robolectric.buildActivity(LandActivity.class).setup().get(); // logged in: straight on
        assertTrue(again.isFinishing());
    }

    /**
     * A wrong password gets the credential toast. The name "123456" gets the input-format toast
     * instead, and in both cases no username is stored.
     */
    @Test
    public void wrongPasswordOrShortInputDoesNotLogIn() throws Exception {
        String user = account("secret1");
        assertNull(logIn(user, "secret2"));
        assertEquals("用户名或者密码不正确！！", ShadowToast.getTextOfLatestToast());
        assertNull(logIn("123456", "secret1"));
        assertEquals("请输入正确的用户名和密码！！", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs("user1").getString("username", ""));
    }

    /**
     * Registers through every screen: LandActivity, Register, NickName and EndRegister. NickName
     * proposes the name from index 7 on, and that default is the nickname stored after the later
     * login.
     */
    @Test
    public void registerThroughTheScreensThenLogIn() throws Exception {
        String user = phone();
        LandActivity land = Robolectric.buildActivity(LandActivity.class).setup().get();
        click(land, R.id.register);
        Register register = next(land, Register.class);
        type(register, R.id.name, user);
        click(register, R.id.yanzhengma);
        EditText code = register.findViewById(R.id.yanzhengma);
        // The hint turning into the enter-code prompt is the signal to read the issued code from
        // Backend.code.
        assertTrue(waitFor(() -> "请输入验证码".contentEquals(code.getHint())));
        code.setText(Backend.code(user));
        click(register, R.id.Nextstep);
        NickName nickName = next(register, NickName.class);
        assertEquals(user.substring(7), text(nickName, R.id.Name));
        click(nickName, R.id.Nextstep);
        EndRegister end = next(nickName, EndRegister.class);
        type(end, R.id.pwd1, "secret1");
        type(end, R.id.pwd2, "secret1");
        click(end, R.id.register);
        assertTrue(waitFor(end::isFinishing));
        assertEquals("注册成功请登陆", ShadowToast.getTextOfLatestToast());
        assertNotNull(logIn(user, "secret1"));
        assertEquals(user.substring(7), prefs("user1").getString("nickname", ""));
    }

    /**
     * Register is built directly in register mode with a title extra, so this test does not go
     * through LandActivity.
     */
    @Test
    public void wrongCodeDoesNotPassRegister() throws Exception {
        String user = phone();
        Register register = Robolectric.buildActivity(Register.class, new Intent().putExtra("title", "注册")).setup().get();
        type(register, R.id.name, user);
        click(register, R.id.yanzhengma);
        assertTrue(waitFor(() -> "请输入验证码".contentEquals(((EditText) register.findViewById(R.id.yanzhengma)).getHint())));
        // The typed code always differs from the issued one: it is "1111" when the issued code is
        // "0000", and "0000" otherwise.
        type(register, R.id.yanzhengma, Backend.code(user).equals("0000") ? "1111" : "0000");
        click(register, R.id.Nextstep);
        assertTrue(waitFor(() -> "验证码失败".equals(ShadowToast.getTextOfLatestToast())));
        // No activity may start after a rejected code.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    /**
     * Runs in password-recovery mode. The first code request gets an HTML body with status 200 and
     * must toast the not-registered message, and the latest dialog must end up closed. The second
     * request succeeds, and a third is possible once the hint has reset.
     */
    @Test
    public void resetCodeTakesA17NumberShowsAnUnreadableReplyAndCanBeAskedAgainAfterTheCountdown() throws Exception {
        // "17" replaces the first two digits of a phone number, so the length stays the same.
        String user = account("17" + phone().substring(2), "secret1");
        Register register = Robolectric.buildActivity(Register.class, new Intent().putExtra("title", "找回密码")).setup().get();
        EditText code = register.findViewById(R.id.yanzhengma);
        type(register, R.id.name, user);
        replying(200, "<html></html>", () -> {
            click(register, R.id.yanzhengma);
            assertTrue(waitFor(() -> "获取验证码失败，此用户可能未注册".equals(ShadowToast.getTextOfLatestToast())));
        });
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(register, R.id.yanzhengma);
        assertTrue(waitFor(() -> "请输入验证码".contentEquals(code.getHint())));
        register.mHandler.sendMessage(register.mHandler.obtainMessage(2, 0, 0)); // the countdown's last tick
        assertTrue(waitFor(() -> "点击获取验证码".contentEquals(code.getHint())));
        // The toast count is taken first, so the wait needs a new toast rather than the success
        // toast left by the second request.
        int toasts = ShadowToast.shownToastCount();
        click(register, R.id.yanzhengma);
        assertTrue(waitFor(() -> "请输入验证码".contentEquals(code.getHint()) && ShadowToast.shownToastCount() > toasts));
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With an email name, the default nickname is the part before @, and here that part is shorter
     * than the seven characters cut from phone names.
     */
    @Test
    public void shortEmailNameBecomesTheWholeDefaultNickname() {
        NickName nickName = Robolectric.buildActivity(NickName.class, new Intent().putExtra("username", "ab@mail.com")).setup().get();
        assertEquals("ab", text(nickName, R.id.Name));
    }

    /**
     * Valid input is set up on both screens first. Then both are submitted while the backend
     * answers 500 with an empty body, and each screen must finish with its failure toast. The
     * final login with the old password shows the failed change left the account unchanged.
     */
    @Test
    public void serverErrorsEndRegisterAndPasswordChangeAsFailures() throws Exception {
        String user = account("secret1");
        loggedIn(user, "secret1");
        ModifyUserPwd modify = Robolectric.buildActivity(ModifyUserPwd.class).setup().get();
        type(modify, R.id.Oldpassword, "secret1");
        type(modify, R.id.newpassword, "secret2");
        type(modify, R.id.querennewpassword, "secret2");
        // EndRegister gets its username, code and nickname from the intent, just as the
        // registration flow passes them.
        EndRegister end = Robolectric.buildActivity(EndRegister.class, new Intent().putExtra("username", phone())
                .putExtra("code", "1234").putExtra("nickname", "n")).setup().get();
        type(end, R.id.pwd1, "secret1");
        type(end, R.id.pwd2, "secret1");
        replying(500, "", () -> {
            click(modify, R.id.wancheng);
            assertTrue(waitFor(modify::isFinishing));
            assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
            click(end, R.id.register);
            assertTrue(waitFor(end::isFinishing));
            assertEquals("注册失败请重新注册", ShadowToast.getTextOfLatestToast());
        });
        assertNotNull(logIn(user, "secret1"));
    }

    /**
     * The forget-password button opens Register titled 找回密码. After a correct code it goes straight
     * to EndRegister, whose button reads 重置密码, with no NickName step. After the reset only the new
     * password logs in.
     */
    @Test
    public void forgottenPasswordIsResetThroughTheScreens() throws Exception {
        String user = account("secret1");
        LandActivity land = Robolectric.buildActivity(LandActivity.class).setup().get();
        click(land, R.id.forget_pwd);
        Register register = next(land, Register.class);
        assertEquals("找回密码", text(register, R.id.title));
        type(register, R.id.name, user);
        click(register, R.id.yanzhengma);
        EditText code = register.findViewById(R.id.yanzhengma);
        assertTrue(waitFor(() -> "请输入验证码".contentEquals(code.getHint())));
        code.setText(Backend.code(user));
        click(register, R.id.Nextstep);
        EndRegister end = next(register, EndRegister.class);
        assertEquals("重置密码", text(end, R.id.register));
        type(end, R.id.pwd1, "secret9");
        type(end, R.id.pwd2, "secret9");
        click(end, R.id.register);
        assertTrue(waitFor(end::isFinishing));
        assertEquals("重置成功请登陆", ShadowToast.getTextOfLatestToast());
        assertNull(logIn(user, "secret1"));
        assertNotNull(logIn(user, "secret9"));
    }

    /**
     * Changes the password starting from UserSet. ModifyUserPwd's result code is fed back to
     * UserSet through receiveResult with last, the intent that started ModifyUserPwd. UserSet must
     * then set result code 3 and clear the stored password.
     */
    @Test
    public void changePasswordFromAccountSettingsSignsOutAndTheNewOneLogsIn() throws Exception {
        String user = account("secret1");
        loggedIn(user, "secret1");
        UserSet set = Robolectric.buildActivity(UserSet.class).setup().get();
        click(set, R.id.modifyuserpwd);
        ModifyUserPwd modify = next(set, ModifyUserPwd.class);
        type(modify, R.id.Oldpassword, "secret1");
        type(modify, R.id.newpassword, "secret2");
        type(modify, R.id.querennewpassword, "secret2");
        click(modify, R.id.wancheng);
        assertTrue(waitFor(modify::isFinishing));
        assertEquals("修改成功请重新登陆", ShadowToast.getTextOfLatestToast());
        shadowOf(set).receiveResult(last, shadowOf(modify).getResultCode(), null);
        assertEquals(3, shadowOf(set).getResultCode());
        assertEquals("", prefs("user1").getString("password", ""));
        assertNull(logIn(user, "secret1"));
        assertNotNull(logIn(user, "secret2"));
    }

    /**
     * Three invalid inputs are tried in turn, each with its own toast: a wrong old password, a
     * confirmation that does not match, and the five-character "abc12". The screen must stay open
     * and the old password must keep working.
     */
    @Test
    public void passwordChangeChecksOldPasswordConfirmationAndLength() throws Exception {
        String user = account("secret1");
        loggedIn(user, "secret1");
        ModifyUserPwd modify = Robolectric.buildActivity(ModifyUserPwd.class).setup().get();
        String[][] cases = {{"secret0", "secret2", "secret2", "当前密码不正确"}, {"secret1", "secret2", "secret3", "两次输入的密码不一致"},
                {"secret1", "abc12", "abc12", "密码格式不符合要求"}};
        for (String[] c : cases) {
            type(modify, R.id.Oldpassword, c[0]);
            type(modify, R.id.newpassword, c[1]);
            type(modify, R.id.querennewpassword, c[2]);
            click(modify, R.id.wancheng);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(modify.isFinishing());
        assertNotNull(logIn(user, "secret1"));
    }

    /**
     * The nickname is changed through the UserSet dialog and is read back by a fresh UserSet.
     * Clearing "user1" and logging in again shows the new name comes back from the server, not
     * only from local storage.
     */
    @Test
    public void nicknameChangeShowsAndReachesTheServer() throws Exception {
        String user = account("secret1");
        loggedIn(user, "secret1");
        UserSet set = Robolectric.buildActivity(UserSet.class).setup().get();
        click(set, R.id.nickname);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.newnickname)).setText("老王");
        dialog.findViewById(R.id.queren1).performClick();
        assertTrue(waitFor(() -> "老王".equals(text(set, R.id.nickname))));
        assertEquals("修改昵称成功", ShadowToast.getTextOfLatestToast());
        assertEquals("老王", text(Robolectric.buildActivity(UserSet.class).setup().get(), R.id.nickname));
        prefs("user1").edit().clear().commit();
        logIn(user, "secret1");
        assertEquals("老王", prefs("user1").getString("nickname", ""));
    }

    @Test
    public void signOutFromTheMainScreenClearsTheLogin() throws Exception {
        String user = account("secret1");
        logIn(user, "secret1");
        // The key x is seeded so the emptiness check below proves that sign-out clears this store.
        prefs("TemporaryPassword").edit().putString("x", "1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.mian_head_portrai);
        UserSet set = next(main, UserSet.class);
        // last holds the intent that next saw start UserSet, and receiveResult needs it.
        Intent toSet = last;
        assertEquals(user, text(set, R.id.account_number));
        click(set, R.id.signout);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.queren).performClick();
        assertTrue(set.isFinishing());
        assertTrue(prefs("user1").getAll().isEmpty());
        assertTrue(prefs("TemporaryPassword").getAll().isEmpty());
        // Passing UserSet's result back to MainActivity must start a LandActivity that stays open
        // and shows its land view.
        shadowOf(main).receiveResult(toSet, shadowOf(set).getResultCode(), null);
        LandActivity land = next(main, LandActivity.class);
        assertFalse(land.isFinishing());
        assertEquals(View.VISIBLE, land.findViewById(R.id.land).getVisibility());
    }

    /**
     * Posting to /user_exist with a different phone_info means the next MainActivity start must
     * remove the stored username. It must also show a dialog with Relogin, and clicking it
     * finishes the screen and opens LandActivity.
     */
    @Test
    public void loginOnAnotherPhoneSignsThisOneOut() throws Exception {
        String user = account("secret1");
        logIn(user, "secret1");
        Robolectric.buildActivity(MainActivity.class).setup(); // the first start after a login is not checked
        Backend.post("/user_exist", "username", user, "password", "secret1", "phone_info", "other,phone");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> !prefs("user1").contains("username")));
        // Every shown dialog is searched, and only the one holding Relogin is clicked.
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (shown.isShowing() && shown.findViewById(R.id.Relogin) != null) shown.findViewById(R.id.Relogin).performClick();
        assertTrue(main.isFinishing());
        assertEquals(LandActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
