/*
 * Checks switching between lesson maps in two ways: through the level change screen and its level
 * dialog, and through the previous-map and next-map nodes at the two ends of a map's node list.
 * Account 1 has finished map 1, so Home opens on Level 2; account 2 has no progress. Maps load
 * asynchronously, so each step waits with runUntil on the area label and on the index text of node
 * 1.
 */
package com.cyvorio.en.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.en.MainActivity;
import com.cyvorio.en.R;
import com.cyvorio.en.modules.main.CourseChangeFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.modules.main.dialog.ChangeLevelDialog;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** C4 previous / next map, C5 change level and map. */
public class CourseChangeJobsTest extends HomeJobsSupport {

    @BeforeClass
    public static void accounts() throws Exception {
        // MAP1_DONE marks map 1 as finished, so account 1 lands on map 2; account 2 has no
        // progress, so its next map is still locked.
        serverWith(account(1, false, true, MAP1_DONE), account(2, false, true, ""));
    }

    @Test
    public void changingTheLevelShowsTheOtherMap() throws Exception {
        final MainActivity activity = launchHome(1);
        // Home starts on Level 2 because map 1 is done.
        assertEquals("Level 2", text(activity, R.id.tv_current_course_area));
        view(activity, R.id.iv_course_change).performClick();
        CourseChangeFragment change = waitForScreen(activity, CourseChangeFragment.class);
        // Waits until the grade label is filled, which shows that the levels have loaded, before
        // the level dialog is opened.
        runUntil("levels", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Level 2".equals(text(activity, R.id.tv_course_grade));
            }
        });
        change.getView().findViewById(R.id.ll_change_level).performClick();
        ChangeLevelDialog dialog = waitForScreen(activity, ChangeLevelDialog.class);
        ViewGroup rows = (ViewGroup) dialog.getView().findViewById(R.id.ll_container);
        // One row per level: two rows, where row 0 is Level 1 with its course count text.
        assertEquals(2, rows.getChildCount());
        assertEquals("Level 1", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_level_name)).getText().toString());
        assertEquals("4关", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_course_count)).getText().toString());
        // Picking row 0 closes the dialog and returns to the change screen with Level 1 chosen.
        rows.getChildAt(0).findViewById(R.id.rl_level_content).performClick();
        waitForScreen(activity, CourseChangeFragment.class);
        assertEquals("Level 1", text(activity, R.id.tv_course_grade));
        // The left course entry goes back to Home, which must then show map 1.
        view(activity, R.id.rl_left_course).performClick();
        waitForScreen(activity, MainHomeworkFragment.class);
        // The area label alone would not prove that the new map's nodes are bound, so the wait
        // also checks that node 1 is numbered 1.
        runUntil("map 1", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Level 1".equals(text(activity, R.id.tv_current_course_area)) && nodes(activity) != null
                        && node(activity, 1) != null && "1".equals(((TextView) node(activity, 1).findViewById(R.id.tv_item_index)).getText().toString());
            }
        });
    }

    @Test
    public void previousAndNextMapLoadFromTheMapEnds() throws Exception {
        final MainActivity activity = launchHome(1);
        // map 2 (its first lesson is the third numbered one) starts with the way back to map 1
        assertEquals("3", ((TextView) waitForNode(activity, 1).findViewById(R.id.tv_item_index)).getText().toString());
        // Position 0 of map 2 holds the way back to map 1.
        waitForNode(activity, 0).findViewById(R.id.layout_last_level).performClick();
        runUntil("map 1", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Level 1".equals(text(activity, R.id.tv_current_course_area)) && nodes(activity) != null
                        && node(activity, 1) != null && "1".equals(((TextView) node(activity, 1).findViewById(R.id.tv_item_index)).getText().toString());
            }
        });
        // The last adapter position holds the way forward; waitForNode scrolls to it first.
        View end = waitForNode(activity, nodes(activity).getAdapter().getItemCount() - 1);
        end.findViewById(R.id.layout_next_level).performClick();
        runUntil("map 2", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Level 2".equals(text(activity, R.id.tv_current_course_area)) && nodes(activity) != null
                        && node(activity, 1) != null && "3".equals(((TextView) node(activity, 1).findViewById(R.id.tv_item_index)).getText().toString());
            }
        });
    }

    @Test
    public void nextMapStillLockedSaysComingSoon() throws Exception {
        // Account 2 has no progress, so the next map after map 1 is locked and its node only shows
        // a toast.
        MainActivity activity = launchHome(2);
        View end = waitForNode(activity, nodes(activity).getAdapter().getItemCount() - 1);
        end.findViewById(R.id.layout_next_level).performClick();
        waitForToast("敬请期待");
    }
}
