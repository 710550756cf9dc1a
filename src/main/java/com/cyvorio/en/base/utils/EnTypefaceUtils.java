/*
 * Loads a font from the app's assets and caches it in a public static field.
 */
package com.cyvorio.en.base.utils;

import android.graphics.Typeface;

import com.hyena.framework.utils.BaseApp;

public class EnTypefaceUtils {

    public static Typeface typeface;

    public static Typeface loadTypeface(String path) {
        try {
            // Only the first successful load is kept, so later paths are ignored. A failure leaves
            // null, and the next call tries again.
            if (typeface == null) {
                typeface = Typeface.createFromAsset(BaseApp.getAppContext().getAssets(), path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeface;
    }
}
