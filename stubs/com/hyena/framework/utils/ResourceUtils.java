// Stand-in for the maker's framework class com.hyena.framework.utils.ResourceUtils: resource ids
// looked up by name.
package com.hyena.framework.utils;

import android.content.Context;

public class ResourceUtils {

    /** Id of the string-array resource with this name in the app's package (0 when none). */
    public static int c(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }
}
