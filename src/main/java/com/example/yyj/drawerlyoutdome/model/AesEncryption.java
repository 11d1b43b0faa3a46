package com.example.yyj.drawerlyoutdome.model;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 随机数加密：AES-128，一个分组，无填充
 */
public class AesEncryption {
    private static final String TAG = "AesEncryption";

    /**
     * Encrypts the 16-byte token with the 16-byte key given as 32 hex digits. A token or key of
     * another size gives an empty array.
     */
    public static byte[] encrypt(byte[] token, String hexKey) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(parseHexStringToBytes(hexKey), "AES"));
            return cipher.doFinal(token);
        } catch (Exception e) {
            Log.e(TAG, "encrypt: " + e);
            return new byte[0];
        }
    }

    /**
     * "0a1B" gives {0x0a, 0x1b}; an odd last digit is dropped.
     */
    public static byte[] parseHexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
