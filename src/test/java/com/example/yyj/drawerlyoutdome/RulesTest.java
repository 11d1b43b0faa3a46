/*
 * Checks three building blocks without starting an activity. The AES encrypt call is tested on a
 * known-answer block. JudgingBroadcastState is fed hand-built advertisement bytes for an Sk and an
 * Slock name. MyDeviceAdapter binding is checked for the type label, battery drawable and validity
 * text of each row. Byte input goes through the app's own hex parser, so a faulty parser would
 * also fail these tests.
 */
package com.example.yyj.drawerlyoutdome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yyj.drawerlyoutdome.adapters.MyDeviceAdapter;
import com.example.yyj.drawerlyoutdome.entity.DivceInformation;
import com.example.yyj.drawerlyoutdome.model.AesEncryption;
import com.example.yyj.drawerlyoutdome.untils.JudgingBroadcastState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rules the drawer part's jobs rest on: the lock cipher, the advertised lock state, the device row. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Uses the production parser, so the expected and the input blocks are both built the way the
     * app builds them.
     */
    static byte[] hex(String s) {
        return AesEncryption.parseHexStringToBytes(s);
    }

    @Test
    public void aesEncryptsTheFips197Block() {
        // The data block is passed as bytes but the key as a hex string, matching the two
        // parameter types of encrypt.
        assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"),
                AesEncryption.encrypt(hex("00112233445566778899aabbccddeeff"), "000102030405060708090a0b0c0d0e0f"));
    }

    @Test
    public void judgmentStateReadsTheAdvertisedState() {
        // Sk: segments flags, service, name, then ff with the state in its sixth byte (decimal 00/01/02)
        String sk = "020106" + "0303f0ff" + "0309536b" + "07ff00000000";
        // Each decimal state byte must come back as its integer, so "01" gives "Sk,1".
        for (String b : new String[]{"00", "01", "02"})
            assertEquals("Sk," + Integer.parseInt(b), JudgingBroadcastState.JudgmentState("Sk1", hex(sk + b + "0000")));
        // The expected "Sk,2" is the same result as the loop's last call with "02"; the input
        // differs only in that byte.
        assertEquals("Sk,2", JudgingBroadcastState.JudgmentState("Sk1", hex(sk + "0a0000"))); // not decimal: kept
        // Slock: the second segment holds "10ff" when bound
        assertEquals("Slock,0", JudgingBroadcastState.JudgmentState("Slock1", hex("020106" + "04ff10ff00" + "0000")));
        // This input differs from the one above only in the "10"/"01" byte, which alone turns
        // state 0 into state 1.
        assertEquals("Slock,1", JudgingBroadcastState.JudgmentState("Slock1", hex("020106" + "04ff01ff00" + "0000")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void deviceRowsShowTypeAndBatteryBand() {
        // Columns: typecode, expected type label, electricity, expected battery drawable name. For
        // example "440" expects battery3 and "300" expects battery6. A null electricity, and the
        // door row's "100", both expect battery1.
        String[][] rows = {{"0111", "智能锁", "501", "battery1"}, {"0113", "联网锁", "500", "battery2"},
                {"0201", "门禁", "100", "battery1"}, {"0401", "室内锁", "440", "battery3"}, {"0403", "联网锁", "380", "battery4"},
                {"0501", "单机锁", "340", "battery5"}, {"0101", "智能锁", "300", "battery6"}, {"0101", "智能锁", null, "battery1"}};
        List<DivceInformation> list = new ArrayList<>();
        for (String[] r : rows) {
            DivceInformation d = new DivceInformation();
            d.setLockname("门");
            d.setDevicetype(r[0]);
            d.setElectricity(r[2]);
            d.setExpire_time("2030-01-01 00:00:00");
            // start_time is set as a field, not through a setter, and it opens the validity text
            // checked at the end.
            d.start_time = "2020-01-01 00:00:00";
            list.add(d);
        }
        // A raw Adapter is used, hence the unchecked warning; the click listener does nothing
        // because no row is clicked.
        RecyclerView.Adapter adapter = new MyDeviceAdapter(RuntimeEnvironment.getApplication(), list, (v, pos) -> { });
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder h = null;
        for (int i = 0; i < rows.length; i++) {
            // A new holder is made for each row, so no binding leaks from an earlier one. The
            // holder bound last stays in h for the final check.
            adapter.bindViewHolder(h = adapter.createViewHolder(parent, 0), i);
            assertEquals(rows[i][1], ((TextView) h.itemView.findViewById(R.id.locktype)).getText().toString());
            // The shadow gives the resource id the drawable was made from, and it is compared by
            // entry name such as battery1.
            assertEquals(rows[i][3], RuntimeEnvironment.getApplication().getResources().getResourceEntryName(
                    shadowOf(((ImageView) h.itemView.findViewById(R.id.lockbattery)).getDrawable()).getCreatedFromResId()));
        }
        // The separator's spaces are part of the expected text, so changing them in the adapter
        // breaks this check.
        assertEquals("2020-01-01 00:00:00\n               到\n2030-01-01 00:00:00",
                ((TextView) h.itemView.findViewById(R.id.locktime)).getText().toString());
    }
}
