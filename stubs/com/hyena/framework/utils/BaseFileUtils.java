// Stand-in for the maker's framework class com.hyena.framework.utils.BaseFileUtils: file helpers.
package com.hyena.framework.utils;

import java.io.File;

public class BaseFileUtils {

    /** The directory name under parent, created when missing. */
    public static File a(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
