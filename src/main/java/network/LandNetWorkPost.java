/*
 * Posts login fields to UrlAddress.landUrl through GatewayInfo.doPost; null means failure.
 */
package network;

import java.util.List;

import org.apache.http.NameValuePair;

// 登陆检测
public class LandNetWorkPost {

	public static String doPost(List<NameValuePair> list) {
		return GatewayInfo.doPost(list, UrlAddress.landUrl);
	}
}
