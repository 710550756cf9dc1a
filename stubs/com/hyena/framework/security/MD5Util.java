// Stand-in for the maker's framework class com.hyena.framework.security.MD5Util: MD5 of the UTF-8
// bytes of a text, as 32 lower-case hex digits.
package com.hyena.framework.security;

import java.security.MessageDigest;

public class MD5Util {

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getMd5(String text) {
        return md5(text);
    }

    public static String getMD5(String text) {
        return md5(text);
    }

    public static String encode(String text) {
        return md5(text);
    }
}
