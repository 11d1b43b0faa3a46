/*
 * Each test starts the backend and logs in a fresh account with PWD. It then works one screen
 * through the Screens helpers and checks toasts, list rows, started activities or the JSON text
 * that Backend.data() returns. Server failures are exercised inside replying, with status 500 or
 * with an HTML body under 200. pull sends a pull-down gesture to a list, and title reads a row's
 * notice_title text; several tests use both.
 */
package activitypackage;

import static activitypackage.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import analyze.SyncJsonAnalyze;
import example.guomen.Backend;
import example.guomen.MainActivity;
import example.guomen.R;
import network.SyncNetWorkPost;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Feedback, FAQ, messages, guide, community portal, admin page and repair report, through their screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {
    /**
     * The admin URL check shows the encoding: # becomes %23 and & becomes %26.
     */
    static final String PWD = "Key#5&151"; // a # and an & that URL queries must carry encoded
    String user;

    /**
     * Runs before each test: account gives the user name created with PWD, and loggedIn stores
     * that login for the screens to use.
     */
    @Before
    public void loggedInAccount() throws Exception {
        Backend.start();
        user = account(PWD);
        loggedIn(user, PWD);
    }

    /**
     * On success the button is hidden and the text field is disabled. The stored record must have
     * username directly followed by feedback, because the contains check matches them as one span.
     */
    @Test
    public void feedbackReachesTheServer() throws Exception {
        Suggestion suggestion = Robolectric.buildActivity(Suggestion.class).setup().get();
        type(suggestion, R.id.editText1, "开锁太慢 " + user);
        click(suggestion, R.id.tijiao);
        assertTrue(waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, suggestion.findViewById(R.id.tijiao).getVisibility());
        assertFalse(suggestion.findViewById(R.id.editText1).isEnabled());
        assertTrue(Backend.data().contains("\"username\":\"" + user + "\",\"feedback\":\"开锁太慢 " + user + "\""));
    }

    /**
     * Empty text is refused at once with no wait. The later login as a name from phone() that has
     * no account makes the server reject the feedback, and the field stays enabled.
     */
    @Test
    public void feedbackNeedsTextAndAKnownAccount() throws Exception {
        Suggestion suggestion = Robolectric.buildActivity(Suggestion.class).setup().get();
        click(suggestion, R.id.tijiao);
        assertEquals("反馈内容不能为空.", ShadowToast.getTextOfLatestToast());
        loggedIn(phone(), PWD);
        type(suggestion, R.id.editText1, "没有账号");
        click(suggestion, R.id.tijiao);
        assertTrue(waitFor(() -> "反馈失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(suggestion.findViewById(R.id.editText1).isEnabled());
    }

    /**
     * A 500 and a 200 with HTML must both end in the same failure toast and leave the latest
     * dialog closed. Counting toasts before each click keeps the second round from passing on the
     * first round's toast.
     */
    @Test
    public void failedOrUnreadableFeedbackRepliesShowAFailure() throws Exception {
        Suggestion suggestion = Robolectric.buildActivity(Suggestion.class).setup().get();
        type(suggestion, R.id.editText1, "开锁太慢");
        for (int status : new int[]{500, 200})
            replying(status, "<html></html>", () -> {
                int toasts = ShadowToast.shownToastCount();
                click(suggestion, R.id.tijiao);
                assertTrue(waitFor(() -> ShadowToast.shownToastCount() > toasts));
                assertEquals("反馈失败", ShadowToast.getTextOfLatestToast());
                assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            });
        assertTrue(suggestion.findViewById(R.id.editText1).isEnabled());
    }

    /**
     * The first row shows the FAQ title and detail that the backend serves.
     */
    @Test
    public void faqListComesFromTheServer() throws Exception {
        Question question = Robolectric.buildActivity(Question.class).setup().get();
        ListView list = question.findViewById(R.id.listView1);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("如何开锁", ((TextView) row.findViewById(R.id.question_title)).getText().toString());
        assertEquals("点击开锁", ((TextView) row.findViewById(R.id.question_detail)).getText().toString());
    }

    /**
     * A repair posted straight to /guard_feedback must show up as a message. Its title is 报修已提交,
     * and its content joins the device id and the text as "设备 Sk000001：门坏了".
     */
    @Test
    public void messageListOpensAMessage() throws Exception {
        Backend.post("/guard_feedback", "username", user, "deviceid", "Sk000001", "info", "门坏了");
        MyNotification notification = Robolectric.buildActivity(MyNotification.class).setup().get();
        ListView list = notification.findViewById(R.id.MyListView);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        View row = list.getAdapter().getView(1, null, list); // row 0 is the pull-down header
        assertEquals("报修已提交", ((TextView) row.findViewById(R.id.notice_title)).getText().toString());
        // Position 1 is used here as well, matching the row read above.
        list.performItemClick(row, 1, list.getAdapter().getItemId(1));
        MessageDetails details = next(notification, MessageDetails.class);
        assertEquals("报修已提交", text(details, R.id.messagetitle));
        assertEquals("设备 Sk000001：门坏了", text(details, R.id.messagecontent));
    }

    /**
     * With no messages, row 1 is a placeholder, and clicking it only toasts. After a post, a
     * pull-down must swap in a new adapter, so the wait checks identity against the old one.
     */
    @Test
    public void emptyMessageListShowsAPlaceholderAndAPullDownRefreshesIt() throws Exception {
        MyNotification notification = Robolectric.buildActivity(MyNotification.class).setup().get();
        ListView list = notification.findViewById(R.id.MyListView);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        ListAdapter empty = list.getAdapter();
        assertEquals("暂时没有消息", title(list, 1));
        list.performItemClick(null, 1, empty.getItemId(1));
        assertEquals("您暂时没有消息...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notification).getNextStartedActivity());
        Backend.post("/guard_feedback", "username", user, "deviceid", "Sk000001", "info", "门坏了");
        pull(list);
        assertTrue(waitFor(() -> list.getAdapter() != empty));
        assertEquals("报修已提交", title(list, 1));
    }

    /**
     * Sends down at y 0, a move to y 600 and up at y 600, all at x 10 and one timestamp, straight
     * to the list's onTouchEvent.
     */
    static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}})
            list.onTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 10, e[1], 0));
    }

    /**
     * An HTML body under 200 on the first load must toast 服务器错误！ and close the latest dialog. On a
     * loaded list, each pull under 500 and under 200 with HTML must show 正在刷新... in the header and
     * then clear it.
     */
    @Test
    public void unreadableOrFailedMessageRepliesEndTheLoadingAndTheRefresh() throws Exception {
        replying(200, "<html></html>", () -> {
            Robolectric.buildActivity(MyNotification.class).setup();
            assertTrue(waitFor(() -> "服务器错误！".equals(ShadowToast.getTextOfLatestToast())));
        });
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        MyNotification notification = Robolectric.buildActivity(MyNotification.class).setup().get();
        ListView list = notification.findViewById(R.id.MyListView);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        // Adapter row 0 is the header itself, a TextView, and it is kept so its text can be
        // checked across pulls.
        TextView header = (TextView) list.getAdapter().getView(0, null, list);
        for (int status : new int[]{500, 200})
            replying(status, "<html></html>", () -> {
                pull(list);
                assertEquals("正在刷新...", header.getText().toString());
                assertTrue(waitFor(() -> header.getText().length() == 0));
            });
    }

    /**
     * Builds the row view at the given adapter position and returns its notice_title text;
     * position 1 is the first row after the header.
     */
    static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.notice_title)).getText().toString();
    }

    /**
     * The pager holds six pages. After jumping to index 5 and idling the main looper, some child
     * ImageView must show tishiliu. All children are scanned because the pager also keeps
     * neighbouring pages, so the child index is not fixed.
     */
    @Test
    public void guideShowsItsSixPages() {
        DirectionForUse guide = Robolectric.buildActivity(DirectionForUse.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        pager.setCurrentItem(5, false);
        ShadowLooper.idleMainLooper();
        boolean lastPage = false;
        for (int i = 0; i < pager.getChildCount(); i++)
            lastPage |= shadowOf(((ImageView) pager.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.tishiliu;
        assertTrue(lastPage);
    }

    /**
     * Registers a device, logs in again, waits for the community button and checks that the portal
     * text names the user. The admin button opens Advertisement with the encoded password. The
     * WebView's last URL is fetched from the backend by path and query, and the page must list the
     * device.
     */
    @Test
    public void communityAndAdminButtonsOpenTheirPagesWithTheAccount() throws Exception {
        // The device id is "SkM" plus the name from index 5 on, so "12345678901" gives
        // "SkM678901".
        Backend.device(user, PWD, "SkM" + user.substring(5), "C0:00:00:00:00:0C", "000102030405060708090a0b0c0d0e0f", "0101");
        logIn(user, PWD); // as the main screen checks this phone is the account's one
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View community = main.findViewById(R.id.community);
        assertTrue(waitFor(() -> community.getVisibility() == View.VISIBLE));
        community.performClick();
        HelloReactActivity portal = next(main, HelloReactActivity.class);
        String shown = ((TextView) ((ViewGroup) portal.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.startsWith("RNWuyeShequ") && shown.contains("username: " + user));
        View admin = main.findViewById(R.id.admin);
        assertEquals(View.VISIBLE, admin.getVisibility());
        admin.performClick();
        Advertisement page = next(main, Advertisement.class);
        assertEquals("http://www.lockservice.example/admin?username=" + user + "&password=Key%235%26151", last.getStringExtra("adUrl"));
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String html = Backend.post(new java.net.URL(shadowOf(web).getLastLoadedUrl()).getFile());
        assertTrue(html, html.contains("门SkM" + user.substring(5)));
    }

    @Test
    public void mainScreenOffersTheUpdateTheServerNames() throws Exception {
        // substring(1) drops the opening brace so the new key goes first inside the object:
        // {"a":1} becomes {"latest_version":"11","a":1}.
        Backend.edit(data -> "{\"latest_version\":\"11\"," + data.substring(1)); // above this app's 1.0
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream()
                    .anyMatch(d -> d.isShowing() && d.findViewById(R.id.shengji) != null)));
        } finally {
            // Removes exactly the text added above, so later tests see the original data even if
            // the wait fails.
            Backend.edit(data -> data.replace("\"latest_version\":\"11\",", ""));
        }
    }

    @Test
    public void repairReportWithoutAnyDeviceReachesTheServer() throws Exception {
        Repair repair = Robolectric.buildActivity(Repair.class).setup().get();
        type(repair, R.id.RepairContent, "门禁坏了");
        click(repair, R.id.Submitrepair); // the device list may not have loaded yet
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // [^,]* accepts any deviceid value without a comma, since no device was chosen.
        assertTrue(Backend.data().matches("(?s).*\"username\":\"" + user + "\",\"deviceid\":[^,]*,\"info\":\"门禁坏了\".*"));
    }

    /**
     * Two devices are synced into the app with a direct post and SyncJsonAnalyze. Repair shows one
     * of them by default, and other is the one not shown. That one is picked in SelectDevice and
     * handed back through receiveResult, after which the label must change. Submitting and
     * confirming then finishes Repair and records other.
     */
    @Test
    public void repairReportForAChosenDeviceReachesTheServer() throws Exception {
        String a = "SkA" + user.substring(5), b = "SkB" + user.substring(5);
        Backend.device(user, PWD, a, "C0:00:00:00:00:0A", "000102030405060708090a0b0c0d0e0f", "0101");
        Backend.device(user, PWD, b, "C0:00:00:00:00:0B", "000102030405060708090a0b0c0d0e0f", "0101");
        SyncJsonAnalyze.JsonAnalyze(SyncNetWorkPost.doPost(Arrays.<NameValuePair>asList(new BasicNameValuePair("username", user),
                new BasicNameValuePair("password", PWD))), RuntimeEnvironment.getApplication());
        Repair repair = Robolectric.buildActivity(Repair.class).setup().get();
        assertTrue(waitFor(() -> text(repair, R.id.repair_Device_name).startsWith("门Sk")));
        String other = text(repair, R.id.repair_Device_name).equals("门" + a) ? b : a;
        click(repair, R.id.repair_deviced_nicname);
        SelectDevice select = next(repair, SelectDevice.class);
        ListView list = select.findViewById(R.id.MyListView);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        assertEquals(2, list.getAdapter().getCount());
        // Row order is not assumed: row 0 is chosen if its device_id is other, and row 1
        // otherwise.
        int row = ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("device_id").equals(other) ? 0 : 1;
        list.performItemClick(null, row, list.getAdapter().getItemId(row));
        assertTrue(select.isFinishing());
        shadowOf(repair).receiveResult(last, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertTrue(waitFor(() -> text(repair, R.id.repair_Device_name).equals("门" + other)));
        type(repair, R.id.RepairContent, "键盘失灵");
        click(repair, R.id.Submitrepair);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.queren6).performClick();
        assertTrue(repair.isFinishing());
        assertTrue(Backend.data().contains("\"username\":\"" + user + "\",\"deviceid\":\"" + other + "\",\"info\":\"键盘失灵\""));
    }
}
