// Stand-in for the maker's framework class com.hyena.framework.config.FrameworkConfig: the settings
// the app gives the framework at start (root dir, HTTP executor, debug flag).
package com.hyena.framework.config;

import android.content.Context;

import com.hyena.framework.network.executor.UrlConnectionHttpExecutor;

import java.io.File;

public class FrameworkConfig {

    private static final FrameworkConfig instance = new FrameworkConfig();
    private Context context;
    private File appRootDir;
    private UrlConnectionHttpExecutor httpExecutor;
    private boolean debug;

    public static FrameworkConfig init(Context context) {
        instance.context = context.getApplicationContext();
        return instance;
    }

    public FrameworkConfig setAppRootDir(File dir) {
        appRootDir = dir;
        return this;
    }

    public FrameworkConfig setHttpExecutor(UrlConnectionHttpExecutor executor) {
        httpExecutor = executor;
        return this;
    }

    public FrameworkConfig setDebug(boolean isDebug) {
        debug = isDebug;
        return this;
    }

    /** The executor the app set, or a UrlConnectionHttpExecutor when none was set. */
    public static synchronized UrlConnectionHttpExecutor getHttpExecutor() {
        if (instance.httpExecutor == null) {
            instance.httpExecutor = new UrlConnectionHttpExecutor();
        }
        return instance.httpExecutor;
    }
}
