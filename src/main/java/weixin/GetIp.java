/*
 * Returns the host address of the first non-loopback IPv4 address found, interface by interface
 * and address by address. It returns null when none is found or when enumeration throws.
 */
package weixin;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 获取手机的IP地址（微信支付的spbill_create_ip）
 */
public class GetIp {

	public static String initdatas(Context context) {
		try {
			// The pick follows the order the platform lists interfaces in. A null enumeration
			// throws inside the try and also leads to null.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
