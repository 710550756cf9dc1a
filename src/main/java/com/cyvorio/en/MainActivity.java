/*
 * Single landscape activity that keeps the screen on, looks up login, audio and resource services
 * by name, starts analytics and a resource check, then shows a splash page. After 3 seconds the
 * splash step either routes to home or shows the resource page; home means homework or login,
 * depending on login state. Pages are switched through showPageOnUi, which posts showPage to the
 * UI thread. Lifecycle hooks pause the player bus and graded audio on pause, hand this activity to
 * the graded audio service on resume and release that service on destroy.
 */
package com.cyvorio.en;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.bugtags.library.Bugtags;
import com.hyena.framework.app.activity.NavigateActivity;
import com.hyena.framework.app.fragment.AnimType;
import com.hyena.framework.app.fragment.BaseFragment;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.fragment.BaseUIFragmentHelper;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.modules.ResourceFragment;
import com.cyvorio.en.modules.SplashFragment;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.login.LoginWelcomeFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.services.resource.ResourceService;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MainActivity extends NavigateActivity {

    private LoginService loginService;
    private PlayerBusService playerBus;
    private AudioServiceGraded gradedAudioService;
    private ResourceService resourceService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 强制横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // resourceService and loginService are used later without a null check, so these names
        // must resolve; only the audio services are checked.
        loginService = (LoginService) getSystemService("login_srv");
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService(
                "player_bus");
        gradedAudioService = (AudioServiceGraded) getSystemService(
                "srv_bg_audio_graded");
        resourceService = (ResourceService) getSystemService("resource_srv");

        // Analytics start with the channel from Utils and log only in debug mode.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY",
                Utils.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(LogUtil.isDebug());
        MobclickAgent.b(true);
        MobclickAgent.a(false);

        // The resource check starts before the splash, so its status can be read 3 seconds later.
        resourceService.checkResource();

        showPageOnUi(SCENE_SPLASH);

    }

    @Override
    protected void onStart() {
        super.onStart();
        Utils.onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(LogUtil.isDebug()){
            Bugtags.onResume(this);
        }
        if (gradedAudioService != null) {
            gradedAudioService.setActivity(this);
        }
        MobclickAgent.a("MainActivity");
        MobclickAgent.b(this);
    }

    @Override
    protected void onPause() {
        // A failing pause is caught and printed, so the rest of onPause, including super.onPause,
        // still runs.
        if (playerBus != null) {
            try {
                playerBus.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(LogUtil.isDebug()) {
            Bugtags.onPause(this);
        }
        if (gradedAudioService != null) {
            gradedAudioService.pause();
        }
        MobclickAgent.b("MainActivity");
        MobclickAgent.a(this);
        // super.onPause is called last, after audio and tracking are paused.
        super.onPause();
    }

    private void routeToHome() {
        // Chooses homework for a logged-in user, otherwise the login welcome page.
        if (loginService.isLoggedIn()) {
            showPageOnUi(SCENE_HOMEWORK);
        } else {
            showPageOnUi(SCENE_LOGIN);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(LogUtil.isDebug()){
            Bugtags.onDispatchTouchEvent(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gradedAudioService != null) {
            gradedAudioService.releaseAll();
        }
    }

    @Override
    public <T extends BaseUIFragmentHelper> T getUIFragmentHelper(BaseFragment baseFragment) {
        // Only BaseUIFragment instances get a UIFragmentHelper; any other fragment gets null.
        if(baseFragment instanceof BaseUIFragment){
            return (T) new UIFragmentHelper((BaseUIFragment) baseFragment);
        }

        return null;
    }

    private void showPageOnUi(final int page){
        // Posting makes showPage run on the UI thread, whatever thread calls this.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                showPage(page);
            }
        });
    }

    private static final int SCENE_SPLASH = 0x01;
    private static final int SCENE_LOGIN = 0x02;
    private static final int SCENE_HOMEWORK = 0x03;
    private static final int SCENE_RESOURCE = 0x04;
    /**
     * Values outside the four scenes match no case and show nothing.
     */
    private void showPage(int page) {
        switch (page) {
            case SCENE_SPLASH:
                SplashFragment splashFragment = (SplashFragment) BaseUIFragment.newFragment(this, SplashFragment.class);
                // The splash appears without a transition animation.
                splashFragment.setAnimationType(AnimType.ANIM_NONE);
                showFragment(splashFragment);
                // This Handler binds to the UI looper because showPage runs there, so the delayed
                // check also runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 3 表示资源已就绪
                        if (resourceService.getStatus() == 3) {
                            routeToHome();
                        } else {
                            // Calls showPage directly because the delayed check already runs on
                            // the UI thread.
                            showPage(SCENE_RESOURCE);
                        }
                    }
                }, 3000);
                break;
            case SCENE_LOGIN:
                showFragment((LoginWelcomeFragment) BaseUIFragment.newFragment(this, LoginWelcomeFragment.class));
                break;
            case SCENE_HOMEWORK:
                showFragment((MainHomeworkFragment) BaseUIFragment.newFragment(this, MainHomeworkFragment.class));
                break;
            case SCENE_RESOURCE:
                showFragment((ResourceFragment) BaseUIFragment.newFragment(this, ResourceFragment.class));
                break;
        }
    }

}
