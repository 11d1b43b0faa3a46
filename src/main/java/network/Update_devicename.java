/*
 * Posts the rename form to UrlAddress.update_devicename via GatewayInfo; null on failure.
 */
package network;

import java.util.List;

import org.apache.http.NameValuePair;

// 修改设备名
public class Update_devicename {

	public static String doPost(List<NameValuePair> list) {
		return GatewayInfo.doPost(list, UrlAddress.update_devicename);
	}
}
