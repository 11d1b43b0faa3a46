/*
 * Reads the gateway fields from a device-info JSON reply into one comma-joined string.
 */
package analyze;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析/get_deviceInfo返回的网关信息
 */
public class GatewayAnalyze {

	// 返回"Gatewayid,bridgeNum,millis,online"，没有网关时返回null
	public static String AnalyzeData(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		String bridgeNum = json.optString("bridgeNum", "");
		if (bridgeNum.equals("") || bridgeNum.equals("null"))
			return null;
		// A missing Gatewayid or millis makes getString or getLong throw JSONException to the
		// caller; online defaults to false.
		return json.getString("Gatewayid") + "," + bridgeNum + "," + json.getLong("millis") + ","
				+ json.optBoolean("online", false);
	}
}
