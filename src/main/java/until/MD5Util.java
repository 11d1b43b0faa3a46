/*
 * Hashes the string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits, with each byte
 * zero-padded to two.
 */
package until;

import java.security.MessageDigest;

public class MD5Util {

	// 32位小写MD5
	public static String MD532Lower(String str) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
