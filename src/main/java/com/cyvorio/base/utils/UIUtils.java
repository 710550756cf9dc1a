package com.cyvorio.base.utils;

import android.content.Context;

/**
 * The framework's UIUtils under the base package name; adds the context-taking conversion.
 */
public class UIUtils extends com.hyena.framework.utils.UIUtils {

    /**
     * dp to px with the given context's display density, rounded.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
