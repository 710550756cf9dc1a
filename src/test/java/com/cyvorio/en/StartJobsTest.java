package com.cyvorio.en;


import com.airbnb.lottie.LottieAnimationView;
import com.cyvorio.en.beans.OnlineResource;
import com.cyvorio.en.modules.ResourceFragment;
import com.cyvorio.en.modules.SplashFragment;
import com.cyvorio.en.modules.login.LoginWelcomeFragment;
import com.cyvorio.en.utils.MapFileUtils;
import com.cyvorio.stubserver.ApiServer;
import com.hyena.framework.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static com.cyvorio.en.LoginJobsTest.back;
import static com.cyvorio.en.LoginJobsTest.click;
import static com.cyvorio.en.LoginJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Section A: launch, the course resource pack, leaving the app. */
public class StartJobsTest extends AppTestBase {

    /** A1 and A2: splash for 3 s, the pack downloaded and unzipped where the map reads it, then the welcome page. */
    @Test
    public void splashThenPackDownloadThenWelcome() throws Exception {
        MainActivity activity = launch();
        SplashFragment splash = waitForScreen(activity, SplashFragment.class);
        assertTrue(splash.getView().findViewById(R.id.anim_play_welcome) instanceof LottieAnimationView);
        runFor(2800);
        assertTrue("the splash stays 3 s", top(activity) instanceof SplashFragment);
        Set<String> seen = screensUntil(activity, LoginWelcomeFragment.class);
        assertTrue(seen.contains("ResourceFragment"));
        OnlineResource stored = new OnlineResource(AppPreferences.getStringValue("pref_resource_ifs"));
        assertEquals(1, stored.resourceId);
        assertTrue(new File(MapFileUtils.getMapPathWithoutExt(stored.preloadZip), "1_back_1.png").exists());
    }

    /** A2 failure: no answer from the server gives the retry message; a tap retries, downloads, and goes on. */
    @Test
    public void failedResourceCheckRetriesOnTap() throws Exception {
        ApiServer.stop();
        MainActivity activity;
        try {
            activity = launch();
            waitForScreen(activity, ResourceFragment.class);
            runUntil("the retry message", textIs(activity, R.id.tv_progress, "资源地址请求失败 轻点屏幕重试"));
        } finally {
            ApiServer.start(PORT);
        }
        click(activity, R.id.ll_root);
        waitForScreen(activity, LoginWelcomeFragment.class);
    }

    /** A3: one back only warns; a second within 2 s leaves the app, a second after 2 s warns again. */
    @Test
    public void doubleBackExits() throws Exception {
        MainActivity activity = launch();
        waitForScreen(activity, LoginWelcomeFragment.class);
        back(activity);
        assertEquals("再按一次后退键退出程序\n", texts(ShadowToast.getLatestToast().getView()));
        runFor(2100);
        back(activity);
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    /** Runs until the given screen is on top and tells which screens were on top on the way. */
    private Set<String> screensUntil(final MainActivity activity, final Class<?> last) throws Exception {
        final Set<String> seen = new HashSet<String>();
        runUntil(last.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (top(activity) != null) {
                    seen.add(top(activity).getClass().getSimpleName());
                }
                return last.isInstance(top(activity)) && top(activity).getView() != null;
            }
        });
        return seen;
    }

    private static Callable<Boolean> textIs(final MainActivity activity, final int id, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(activity).getView() != null && value.equals(text(activity, id));
            }
        };
    }
}
