package com.example.yyj.drawerlyoutdome.untils;

/**
 * 字节与十六进制字符串转换
 */
public class ConversionCharacter {
    /**
     * Two lower-case hex digits per byte, e.g. {0x10, (byte) 0xFF} gives "10ff"; null gives null.
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(src.length * 2);
        for (byte b : src) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
