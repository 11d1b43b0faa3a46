/*
 * Checks the parsers and helpers that the sync, login, gateway and expiry jobs use, by calling
 * them directly with hand-made replies, records and date strings instead of going through a
 * screen. It runs under Robolectric so that the sync parser gets a real Application whose
 * SharedPreferences and sent broadcasts can be inspected afterwards.
 */
package analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;

import bluetoothbroadcast.JudgingBroadcastState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import until.SlewTime;

/** Rules the sync, login, gateway and expiry jobs rest on: the reply parsers, the lock's scan state and the time conversion. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void syncRepliesThatAreNoGoodSync() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences value = app.getSharedPreferences("value", 0);
        String good = "{\"status\":1,\"devices\":[{\"device_id\":\"Sk1\",\"device_key\":\"k1\",\"device_battery\":\"/\","
                + "\"typecode\":101}],\"mappings\":[],\"users\":[]}";
        // The status 1 reply returns 1, and the device key k1 is stored with the value "500,101":
        // the "/" battery is expected to be stored as 500, followed by the typecode.
        assertEquals(1, SyncJsonAnalyze.JsonAnalyze(good, app));
        assertEquals("500,101", value.getString("k1", null));
        assertEquals(1, SyncJsonAnalyze.JsonAnalyze(null, app)); // no reply: keys kept, last status
        // The device id still maps to its key, which shows that the null call before it removed
        // nothing.
        assertEquals("k1", value.getString("Sk1", null));
        assertEquals(0, SyncJsonAnalyze.JsonAnalyze(good.replace("101", "\"x\""), app)); // malformed: not synced
        // A reply with status 0 returns 0 and is expected to clear the whole "value" file down to
        // an empty list entry.
        assertEquals(0, SyncJsonAnalyze.JsonAnalyze("{\"status\":0,\"devices\":[],\"mappings\":[],\"users\":[]}", app));
        assertEquals("{list=[]}", value.getAll().toString()); // refused login: keys gone, "no devices" told
        // The first broadcast the app sent must carry the OpenLock extra 12; the default of 0
        // would mean the extra is missing.
        assertEquals(12, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("OpenLock", 0));
    }

    @Test
    public void lockStateOfAShortOrNonDecimalField() {
        byte[] record = {2, 1, 6, 3, 3, (byte) 0xf0, (byte) 0xff, 2, 9, 'S', 6, (byte) 0xff, 0, 0, 0, 0, 1};
        // With the record as built, the device id "Sk000001" is reported with state 1.
        assertEquals("Sk,1", JudgingBroadcastState.JudgmentState("Sk000001", record));
        record[16] = 0x0a;
        assertEquals("Sk,1", JudgingBroadcastState.JudgmentState("Sk000001", record)); // state kept
        // This changes another byte of the record; the parser must still not replace the state it
        // reported before.
        record[10] = 5;
        assertEquals("Sk,1", JudgingBroadcastState.JudgmentState("Sk000001", record));
    }

    @Test
    public void gatewayLoginAndTimeReplies() throws Exception {
        // A status 0 reply yields null instead of a result string.
        assertNull(GatewayAnalyze.AnalyzeData("{\"status\":0}"));
        // Even with status 1, an empty bridgeNum yields null.
        assertNull(GatewayAnalyze.AnalyzeData("{\"status\":1,\"Gatewayid\":\"7\",\"bridgeNum\":\"\",\"millis\":\"1\"}"));
        // A complete reply is joined in the order Gatewayid, bridgeNum, millis, online, separated
        // by commas.
        assertEquals("7,GW1,253370736000000,true", GatewayAnalyze.AnalyzeData("{\"status\":1,\"Gatewayid\":\"7\","
                + "\"bridgeNum\":\"GW1\",\"millis\":\"253370736000000\",\"online\":\"true\"}"));
        // A body that is not JSON still yields a state object, with status "0".
        assertEquals("0", JsonAnalyze.LandStateJsonAnalyze("<html>502</html>").getStatus());
        assertEquals(0, SlewTime.GetSlewTime("2030-13-xx"));
        // 1893456000000 is 2030-01-01 00:00:00 UTC in milliseconds, so subtracting the default
        // zone's offset at that instant gives the expected value when the string is read as local
        // time.
        assertEquals(1893456000000L - java.util.TimeZone.getDefault().getOffset(1893456000000L),
                SlewTime.GetSlewTime("2030-01-01 00:00:00"));
    }
}
