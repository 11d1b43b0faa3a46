/*
 * Splits a BLE scan record into its length-prefixed segments. The bytes become a hex string, then
 * each step reads a one-byte length (two hex characters) and takes the next 2*length characters as
 * a segment. Parsing stops at a zero length, at the end of the data, or when a segment would run
 * past it. The static list is replaced on every call, and that object is what gets returned.
 */
package com.example.yyj.drawerlyoutdome.untils;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析广播包函数
 */

public class AnalyticBroadcastPacket {
    private static List<String> list;

    public static List<String> AnalyticBroadcast(byte[] scanRecord) {//解析广播包

        String s_scanRecord = ConversionCharacter.bytesToHexString(scanRecord);
        list = new ArrayList<>();
        String consumed = "";
        String length_substring;
        String segment = "";

        if (s_scanRecord != null) {
            // 逐段读取：每段为 1 字节长度 + 对应长度的数据
            while (consumed.length() <= s_scanRecord.length()) {

                // The first segment starts at offset 0. The else branch does the same work from
                // the end of consumed.
                if (consumed.equals("")) {

                    if (s_scanRecord.length() < 2) {
                        break;
                    }
                    length_substring = s_scanRecord.subSequence(0, 2).toString();


                    int length = Integer.parseInt(length_substring, 16);
                    if (2 + length * 2 > s_scanRecord.length()) {
                        break;
                    }
                    segment = s_scanRecord.substring(2, 2 + length * 2);
                    consumed = length_substring + segment;
                    // Zero padding after the last segment ends parsing, and the empty segment is
                    // not added to the list.
                    if (length == 0) {//当广播包为0000时，直接跳出循环

                        break;
                    }
                    list.add(segment);
                } else {

                    if (consumed.length() + 2 > s_scanRecord.length()) {
                        break;
                    }
                    length_substring = s_scanRecord.subSequence(consumed.length(), consumed.length() + 2).toString();


                    int length = Integer.parseInt(length_substring, 16);
                    if (consumed.length() + 2 + length * 2 > s_scanRecord.length()) {
                        break;
                    }
                    segment = s_scanRecord.substring(consumed.length() + 2, consumed.length() + 2 + length * 2);
                    consumed = consumed + length_substring + segment;
                    if (length == 0) {//当广播包为0000时，直接跳出循环

                        break;
                    }
                    list.add(segment);
                }


            }
            return list;
        } else {
            return null;
        }
    }
}
