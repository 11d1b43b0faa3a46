/*
 * Gives the current epoch milliseconds. It also parses "yyyy-MM-dd HH:mm:ss" text, trimmed first,
 * into milliseconds using the device's default time zone.
 */
package until;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 时间转换（毫秒）
 */
public class SlewTime {

	public static long GetCurrentTime() {
		return System.currentTimeMillis();
	}

	// 服务器时间"yyyy-MM-dd HH:mm:ss"转成毫秒，无法解析时返回0
	public static long GetSlewTime(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
