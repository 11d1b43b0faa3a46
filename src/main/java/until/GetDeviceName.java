/*
 * Collects device ids from the "value" preferences under the keys "0", "1", "2" and so on. The
 * scan stops at the first key that is missing or holds " ". Empty strings are skipped but do not
 * end the scan.
 */
package until;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取用户的设备ID（即蓝牙名）
 */
public class GetDeviceName {

	public static List<String> Obtaindata(Context context) {
		SharedPreferences value = context.getSharedPreferences("value", Context.MODE_PRIVATE);
		List<String> list = new ArrayList<String>();
		for (int s = 0;; s++) {
			String device_id = value.getString("" + s, " ");
			if (device_id.equals(" "))
				break;
			if (!device_id.equals(""))
				list.add(device_id);
		}
		return list;
	}
}
