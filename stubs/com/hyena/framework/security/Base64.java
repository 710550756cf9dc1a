// Stand-in for the maker's framework class com.hyena.framework.security.Base64: standard Base64
// without line breaks.
package com.hyena.framework.security;

public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
