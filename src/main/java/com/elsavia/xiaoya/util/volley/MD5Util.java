/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex.
 */
package com.elsavia.xiaoya.util.volley;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * 字符串的 MD5，32 位小写十六进制
     */
    public static String toMd5HexString(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops sign extension, so every byte prints as exactly two
                // digits; for example, byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must provide MD5 and UTF-8, so these checked exceptions are
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
