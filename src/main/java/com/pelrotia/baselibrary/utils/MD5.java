/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.pelrotia.baselibrary.utils;

import java.security.MessageDigest;

public class MD5 {

    /**
     * 32位小写十六进制的MD5，字符串按UTF-8编码
     */
    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff keeps negative bytes from sign-extending, and %02x pads values under
                // 16. For example, byte -1 gives "ff" and 5 gives "05".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked, so callers never get null.
            throw new RuntimeException(e);
        }
    }
}
