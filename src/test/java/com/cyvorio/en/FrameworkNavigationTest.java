/*
 * Checks MainActivity's fragment stack: a login screen shown over the splash sits on top while the
 * splash stays added below it, and one back key press removes it so the splash shows again. The
 * back press comes from LoginJobsTest's back helper, which sends KEYCODE_BACK to onKeyDown.
 */
package com.cyvorio.en;

import android.os.Bundle;

import com.cyvorio.en.modules.SplashFragment;
import com.cyvorio.en.modules.login.LoginPassWordFragment;
import com.hyena.framework.app.fragment.BaseUIFragment;

import org.junit.Test;

import static com.cyvorio.en.LoginJobsTest.back;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The framework stand-in's fragment stack under MainActivity: show on top, back takes it off. */
public class FrameworkNavigationTest extends AppTestBase {

    @Test
    public void fragmentShownOverSplashIsTakenOffByBack() throws Exception {
        MainActivity activity = launch();
        SplashFragment splash = waitForScreen(activity, SplashFragment.class);
        assertTrue(splash.getView().isShown());

        Bundle args = new Bundle();
        args.putString("phone_num", "13800000001");
        BaseUIFragment second = BaseUIFragment.newFragment(activity, LoginPassWordFragment.class);
        second.setArguments(args);
        // showFragment is called on the splash, the screen that is on top now, to put the new
        // screen above it.
        splash.showFragment(second);
        waitForScreen(activity, LoginPassWordFragment.class);
        assertTrue(second.getView().isShown());
        assertTrue("the splash stays below", splash.isAdded());

        back(activity);
        // Gives the removal 100 ms to finish before the top screen is checked.
        runFor(100);
        assertSame(splash, top(activity));
        assertFalse(second.isAdded());
        assertTrue(splash.getView().isShown());
    }
}
