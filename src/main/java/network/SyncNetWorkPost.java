/*
 * Posts sync fields to UrlAddress.syncUrl via GatewayInfo.doPost; null means failure.
 */
package network;

import java.util.List;

import org.apache.http.NameValuePair;

// 同步设备
public class SyncNetWorkPost {

	public static String doPost(List<NameValuePair> list) {
		return GatewayInfo.doPost(list, UrlAddress.syncUrl);
	}
}
