/*
 * Turns the login reply into a LandState, using status "0" and an empty nickname for any field the
 * reply lacks.
 */
package analyze;

import entity.LandState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析登陆返回的数据
 */
public class JsonAnalyze {

	// 无法解析时按登陆失败（status 0）处理
	public static LandState LandStateJsonAnalyze(String str) {
		try {
			JSONObject json = new JSONObject(str);
			return new LandState(json.optString("status", "0"), json.optString("nickname", ""));
		} catch (JSONException e) {
			e.printStackTrace();
			return new LandState("0", "");
		}
	}
}
