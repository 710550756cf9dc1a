// Stand-in for the maker's framework class com.hyena.framework.utils.MathUtils: number helpers.
package com.hyena.framework.utils;

public class MathUtils {

    /** The integer in text, or 0 when text is not one. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
