/*
 * Issues a GET, the connection's default method, with ten-second timeouts and reads the reply
 * through GatewayInfo.reply.
 */
package network;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET请求，返回服务器的内容，失败返回null
 */
public class GetNetwork {

	public static String DoGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			return GatewayInfo.reply(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
