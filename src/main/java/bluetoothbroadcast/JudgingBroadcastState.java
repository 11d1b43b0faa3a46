/*
 * Derives a lock state string from a device name and its scan record, and keeps the result in a
 * static field. Names containing "Sk" read two digits from the fourth parsed field, and names
 * containing "Slock" check the second field for "10ff". When no branch sets a value, the previous
 * call's state is returned, or null if nothing has matched yet.
 */
package bluetoothbroadcast;

import android.util.Log;

import java.util.List;
import com.example.yyj.drawerlyoutdome.untils.AnalyticBroadcastPacket;

/**
 * 判断扫描到的广播状态
 */
public class JudgingBroadcastState {

    private static String LockState = null;

    public static String JudgmentState(String stname, byte[] scanRecord) {
        Log.i("xml","stname"+stname);
        if (stname.contains("Sk")) {//门锁广播状态判断
            Log.i("xml","门锁");
            String shortName = AnalyticBroadcastPacket.AnalyticBroadcast(scanRecord).get(3);

            if (!shortName.equals("") && !shortName.equals(null) && shortName.length() >= 12) {
                // Characters 10 and 11 hold the state, so "01" at that position gives "Sk,1";
                // non-digits give -1, which matches no case and leaves the old state.
                String substring = shortName.subSequence(10, 12).toString();
                int stateId;
                try {
                    stateId = Integer.parseInt(substring);
                } catch (NumberFormatException e) {
                    stateId = -1;
                }
                switch (stateId) {
                    case 0:
                        LockState = "Sk,0";
                        break;
                    case 1:
                        LockState = "Sk,1";
                        break;
                    case 2:
                        LockState = "Sk,2";
                        break;
                }
            }
        } else if (stname.contains("Slock")) {//门禁广播判断
            List<String> strings = AnalyticBroadcastPacket.AnalyticBroadcast(scanRecord);
            String str1 = strings.get(1);
            Log.i("xml","门禁111" + strings.get(1));
            // An empty second field sets neither value.
            if (!str1.equals("") && !str1.equals(null) && str1.contains("10ff")) {
                LockState = "Slock,0";
            } else if (!str1.equals("") && !str1.equals(null) && !str1.contains("10ff")) {
                LockState = "Slock,1";
            }
        }
        return LockState;
    }
}
