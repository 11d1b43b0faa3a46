/*
 * Sends requests with HttpURLConnection. doPost URL-encodes the name/value pairs into a form body
 * and posts it, and reply, which GetNetwork also uses, reads a 2xx body as UTF-8.
 */
package network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 表单POST（UTF-8），返回服务器的内容，失败返回null
 */
public class GatewayInfo {

	public static String doPost(List<NameValuePair> params, String url) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair p : params) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(p.getName(), "UTF-8"));
				// A null value sends the bare name with no '=', so ("a","1") followed by
				// ("b",null) gives "a=1&b".
				if (p.getValue() != null)
					body.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds each to connect and to read; a timeout throws, and doPost returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body length is known in advance, so it is streamed with a fixed Content-Length.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return reply(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	// 读取响应内容，非2xx返回null
	static String reply(HttpURLConnection conn) throws Exception {
		// getResponseCode sends the request if it has not been sent yet, which is what fires
		// GetNetwork's GET.
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300)
			return null;
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1)
			buf.write(b, 0, n);
		in.close();
		return buf.toString("UTF-8");
	}
}
