/*
 * Covers Home's lesson map and the features beside it. These are the privacy agreement on first
 * login followed by the map built from server data, the map fitting a short landscape screen, the
 * three-step first-run guide, the welcome node's video, and the coin label. Account 1 has not
 * agreed the privacy policy, so it meets the privacy page first; account 2 has agreed. Node
 * positions follow the layout used in HomeJobsSupport: 0 is the welcome node, lessons start at 1,
 * and the last node is the way to the next map.
 */
package com.cyvorio.en.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.en.MainActivity;
import com.cyvorio.en.R;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.modules.profile.PrivacyProtoclFragment;
import com.cyvorio.en.question.QuestionGuideFragment;
import com.hyena.framework.utils.AppPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** C1 lesson map, C2 first-run guide, C3 welcome video, C10 coins. */
public class HomeMapJobsTest extends HomeJobsSupport {

    @BeforeClass
    public static void accounts() throws Exception {
        serverWith(account(1, false, false, ""), account(2, false, true, ""));
    }

    @Test
    public void privacyAgreedThenMapShowsServerLessonsAndToday() throws Exception {
        // launchLoggedIn is used here because it also returns when Home sits under the privacy
        // page it opens.
        final MainActivity activity = launchLoggedIn(1);
        PrivacyProtoclFragment privacy = waitForScreen(activity, PrivacyProtoclFragment.class);
        privacy.getView().findViewById(R.id.tv_agree).performClick();
        waitForScreen(activity, MainHomeworkFragment.class);
        // More than 3 laid-out children means nodes 1 to 3 are bound before node() reads them
        // directly.
        runUntil("map", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nodes(activity) != null && nodes(activity).getChildCount() > 3;
            }
        });
        assertEquals("Kiki", text(activity, R.id.tv_nickname));
        assertEquals("37", text(activity, R.id.tv_user_coin));
        assertEquals("Level 1", text(activity, R.id.tv_current_course_area));
        // Account 1 is unpaid, so the calendar label shows the purchase text.
        assertEquals("购买课程", text(activity, R.id.tv_calendar));
        // map 1 of the server: lesson 1 (today, open), 2 (picture book, locked), 3 carnival, 4 test
        assertEquals("1", ((TextView) node(activity, 1).findViewById(R.id.tv_item_index)).getText().toString());
        assertEquals(View.VISIBLE, node(activity, 1).findViewById(R.id.iv_current_flag).getVisibility());
        assertEquals("2", ((TextView) node(activity, 2).findViewById(R.id.tv_item_index)).getText().toString());
        assertEquals("绘本上", ((TextView) node(activity, 2).findViewById(R.id.tv_item_pic_flag)).getText().toString());
        assertEquals(View.GONE, node(activity, 2).findViewById(R.id.iv_current_flag).getVisibility());
        // Node 3, the carnival, has an empty index.
        assertEquals("", ((TextView) node(activity, 3).findViewById(R.id.tv_item_index)).getText().toString());
        // Node 4 may not be laid out yet, so waitForNode scrolls to it.
        assertEquals("Unit 1", ((TextView) waitForNode(activity, 4).findViewById(R.id.tv_unit)).getText().toString());
        // 6 items: the welcome node, four lessons and the way to the next map.
        assertEquals(6, nodes(activity).getAdapter().getItemCount());
        // the agreement was recorded by the server
        InputStream in = new URL("https://localhost:" + PORT + "/mvp/auth/check-privacy-policy?mobile=" + mobile(1)).openStream();
        // The \A delimiter makes the Scanner return the whole response as one token.
        assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"isAgreePrivacyPolicy\":true"));
    }

    @Test
    @Config(qualifiers = "w780dp-h360dp-land")
    public void mapFitsAPhoneScreen() throws Exception {
        MainActivity activity = launchHome(2);
        View today = waitForNode(activity, 1).findViewById(R.id.iv_current_flag);
        assertEquals(View.VISIBLE, today.getVisibility());
        assertOnScreen(activity, today);
        RecyclerView list = nodes(activity);
        for (int p = 0; p < list.getAdapter().getItemCount() - 1; p++) { // the last item is the way to the next map
            assertOnScreen(activity, waitForNode(activity, p).findViewById(R.id.rl_course_content));
        }
        // The first child of the front-level background list, found through the node list's
        // parent, must be on screen as well.
        assertOnScreen(activity, ((ViewGroup) ((View) list.getParent()).findViewById(R.id.rv_front_level_bg)).getChildAt(0));
    }

    private static void assertOnScreen(MainActivity activity, View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Checks only the vertical position: the top must be at least 0 and the bottom within the
        // decor height; a top of 300 with a height of 80 on a 360-high decor gives 380 and fails
        // with the message "300+80".
        assertTrue(at[1] + "+" + v.getHeight(), at[1] >= 0 && at[1] + v.getHeight() <= activity.getWindow().getDecorView().getHeight());
    }

    @Test
    public void firstRunGuideShowsItsThreeStepsOnce() throws Exception {
        final MainActivity activity = launchHome(2);
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // For each step, waits until a mask is on top and that step's preference has been set to
        // false (it reads true by default), then taps it away and runs 600 ms for the next step.
        for (final String step : new String[]{"guide_type_first", "guide_type_second", "guide_type_third"}) {
            runUntil(step, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return guide(decor) != null && !AppPreferences.getBoolean(step, true);
                }
            });
            guide(decor).performClick();
            runFor(600);
        }
        // No mask remains after the third step; texts(decor) supplies the failure message.
        assertTrue(texts(decor), guide(decor) == null);
        assertFalse(AppPreferences.getBoolean("guide_type_third", true));
    }

    private static View guide(ViewGroup decor) {
        // A guide step is taken to be the last child of the decor view, when its class name ends
        // with MaskView.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last.getClass().getName().endsWith("MaskView") ? last : null;
    }

    @Test
    public void welcomeNodePlaysTheVideoAndComesBack() throws Exception {
        MainActivity activity = launchHome(2);
        // Node 0 is the welcome node: it plays the guide video and then comes back to Home.
        tapNode(activity, 0);
        waitForScreen(activity, QuestionGuideFragment.class);
        waitForScreen(activity, MainHomeworkFragment.class);
    }

    @Test
    public void coinsSayTheShopIsNotReady() throws Exception {
        MainActivity activity = launchHome(2);
        view(activity, R.id.tv_user_coin).performClick();
        waitForToast("商城还在建设中哦");
    }
}
