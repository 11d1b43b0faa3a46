/*
 * Forwards a form to the caller's URL through GatewayInfo.doPost; null on failure.
 */
package network;

import java.util.List;

import org.apache.http.NameValuePair;

public class SendYanZhengMa {

	public static String doPost(List<NameValuePair> list, String url) {
		return GatewayInfo.doPost(list, url);
	}
}
