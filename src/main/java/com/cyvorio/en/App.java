/*
 * Application entry point that loads MultiDex and sets the framework's online environment, file
 * root and HTTP executor. It registers this app's database, service manager, error map and
 * download task builder with framework singletons. On login it registers push, and on exit it
 * releases downloads and clears the session flag.
 */
package com.cyvorio.en;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.bugtags.library.Bugtags;
import com.chivox.cube.util.FileHelper;
import com.hyena.framework.app.activity.bean.BasicUserInfo;
import com.hyena.framework.app.fragment.SafeFragment;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.config.FrameworkConfig;
import com.hyena.framework.database.DataBaseManager;
import com.hyena.framework.download.DownloadManager;
import com.hyena.framework.download.task.TaskFactory;
import com.hyena.framework.error.ErrorManager;
import com.hyena.framework.network.executor.UrlConnectionHttpExecutor;
import com.hyena.framework.service.ServiceProvider;
import com.hyena.framework.utils.BaseApp;
import com.cyvorio.base.service.push.PushService;
import com.cyvorio.en.base.download.BoxTaskBuilder;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.utils.BoxErrorMap;
import com.cyvorio.en.utils.BoxServiceManager;
import com.cyvorio.en.utils.CrashHandler;
import com.cyvorio.rc.commons.database.CyvorioDataBase;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;

public class App extends BaseApp {
    public static boolean debugMode = true;

    /**
     * Tri-state flag where null means unset; it is reset to null on exit.
     */
    public static Boolean sessionFlag = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so secondary dex files are loaded before other app code needs
        // their classes.
        MultiDex.install(this);
    }

    @Override
    public void initApp() {
        super.initApp();
        SafeFragment.DEBUG = true;
        LogUtil.setDebug(false);
        OnlineServices.setCurrentEnv(CommonOnlineServices.OnlineApiEnv.mode_online);
        // The app root directory is the files directory of the application context.
        FrameworkConfig.init(this).setAppRootDir(FileHelper.getFilesDir(getApplicationContext())).setHttpExecutor(new UrlConnectionHttpExecutor()).setDebug(false);
        DataBaseManager.getInstance().registerDataBase(new CyvorioDataBase());
        ServiceProvider.getInstance().registerServiceManager(new BoxServiceManager());
        ErrorManager.getInstance().registerErrorMap(new BoxErrorMap());
        TaskFactory.getInstance().registerTaskBuilder(new BoxTaskBuilder());
        // Bug tracking and the crash handler start only when LogUtil reports debug mode.
        if(LogUtil.isDebug()){
            Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, 2);
            CrashHandler crashHandler = CrashHandler.getInstance();
            // 注册crashHandler
            crashHandler.init(getAppContext());
        }
    }

    @Override
    public void onLogin(Activity activity, BasicUserInfo info) {
        super.onLogin(activity, info);
        // The push service is looked up by name, and registration is skipped when it is not
        // available.
        PushService pushService = (PushService) getSystemService("com.jens.base.push");
        if (pushService != null) {
            pushService.register(activity, "YOUR_PUSH_API_KEY");
        }
    }



    @Override
    public void onExit(Activity activity) {
        super.onExit(activity);
        // Frees the shared download manager when the app exits.
        DownloadManager.getInstance().release();
        sessionFlag = null;
    }

    @Override
    public String[] getPackageNames() {
        // Only this one package is reported.
        return new String[] { "com.cyvorio.en" };
    }

}
