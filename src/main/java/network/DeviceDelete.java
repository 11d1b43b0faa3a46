/*
 * Posts the form to UrlAddress.DeviceDelete via GatewayInfo.doPost; null means failure.
 */
package network;

import java.util.List;

import org.apache.http.NameValuePair;

// 删除钥匙/解绑
public class DeviceDelete {

	public static String doPost(List<NameValuePair> list) {
		return GatewayInfo.doPost(list, UrlAddress.DeviceDelete);
	}
}
