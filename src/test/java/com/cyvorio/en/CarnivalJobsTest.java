/*
 * Opens the carnival entrance in two ways, from the home map's carnival node and from a day on the
 * study calendar, and checks the ticket count, the points and the welcome that greets the user.
 * Each test first sets up a user or an account on the stub server, then opens Home and drives it
 * with the wait and tap helpers it inherits, polling until each screen or view has appeared. The
 * first test also plays into a match and leaves it, then checks that the map has moved on. The
 * coupon helper reads the ticket count as text, so the tests compare it with strings such as "1".
 */
package com.cyvorio.en;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.en.home.HomeJobsSupport;
import com.cyvorio.en.modules.main.CourseCalenderFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.modules.main.PractiveLessonEnterFragment;
import com.cyvorio.en.question.carnival.ArenaCompetitionFragment;
import com.cyvorio.en.question.carnival.CarnivalEntranceFragment;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarnivalJobsTest extends HomeJobsSupport {

    /**
     * Reads the ticket count exactly as the entrance shows it; it needs the entrance's view to
     * exist, since getView() is null before the fragment has made one.
     */
    private static String coupon(CarnivalEntranceFragment entrance) {
        return ((TextView) entrance.getView().findViewById(R.id.tv_coupon)).getText().toString();
    }

    /**
     * F1: the map's carnival node (lesson 3, type 3) opens the entrance with the week's ticket and the points, and the
     * ticket welcome; on the next visit the welcome stays away (once per day and user). A match played and left: back on
     * Home the map shows the carnival done and the practice test after it open, without a restart.
     */
    @Test
    public void mapNodeOpensTheEntranceAndTheWelcomeShowsOnce() throws Exception {
        PkPlayers.loggedIn("13800000001", "Tom");
        CarnivalEntranceFragment entrance = PkPlayers.openEntrance(this);
        MainActivity activity = (MainActivity) entrance.getActivity();
        View root = activity.getWindow().getDecorView();
        View confirm = waitForView(activity, R.id.tv_confirm, null);
        // The welcome's text carries the user's nickname and "x1", the single ticket for the week,
        // and the entrance shows the same count beside the points, which start at 0.
        assertTrue(texts(root).contains("Tom，欢迎来到环球英语嘉年华\nx1\n"));
        assertEquals("1", coupon(entrance));
        assertEquals("0", ((TextView) entrance.getView().findViewById(R.id.tv_star)).getText().toString());
        // The welcome is dismissed before going back, so the second visit can check that it stays
        // away.
        confirm.performClick();
        entrance.getView().findViewById(R.id.iv_back).performClick();
        waitForScreen(activity, MainHomeworkFragment.class);
        // Taps node 3's course content on the map to reach the entrance a second time.
        waitForView(activity, R.id.rl_course_content, 3).performClick();
        final CarnivalEntranceFragment again = waitForScreen(activity, CarnivalEntranceFragment.class);
        runUntil("tickets", () -> "1".equals(coupon(again)));
        // After the ticket count has appeared, the test waits another 500 ms, so a welcome that
        // came up late would be on screen before its absence is asserted.
        runFor(500);
        assertFalse(texts(root).contains("欢迎来到环球英语嘉年华"));

        again.getView().findViewById(R.id.view_word_arena).performClick();
        ArenaCompetitionFragment arena = waitForScreen(activity, ArenaCompetitionFragment.class);
        // A question count of "1" means the match data has loaded, so the ticket is spent before
        // the test leaves the arena.
        runUntil("the match loaded", () -> "1".equals(((TextView) arena.getView().findViewById(R.id.tv_arena_question_count)).getText().toString()));
        arena.getView().findViewById(R.id.iv_back).performClick();
        waitForScreen(activity, CarnivalEntranceFragment.class).getView().findViewById(R.id.iv_back).performClick();
        waitForScreen(activity, MainHomeworkFragment.class);
        // Polls node 3's lock icon until its drawable comes from the finish mipmap; shadowOf
        // exposes the resource id the drawable was created from.
        runUntil("the carnival done", () -> shadowOf(((ImageView) waitForNode(activity, 3).findViewById(R.id.iv_lock)).getDrawable())
                .getCreatedFromResId() == R.mipmap.icon_main_map_course_finish);
        // Reaching the practice entry from node 4 shows that the node opened in the same session,
        // with no restart.
        tapNode(activity, 4);
        waitForScreen(activity, PractiveLessonEnterFragment.class);
    }

    /** F1: on the study calendar (a bought course), the carnival's day (scheme 6, two days after the start) opens the entrance. */
    @Test
    public void calendarDayOpensTheEntrance() throws Exception {
        // The account's progress marks sections 1 to 4 of lesson 1 and sections 1 to 3 of lesson 2
        // as done.
        serverWith(account(7, true, true, "\"lessons\":{\"1\":{\"sections\":{\"1\":{\"done\":true},\"2\":{\"done\":true},\"3\":{\"done\":true},"
                + "\"4\":{\"done\":true}}},\"2\":{\"sections\":{\"1\":{\"done\":true},\"2\":{\"done\":true},\"3\":{\"done\":true}}}}"));
        MainActivity activity = launchHome(7);
        view(activity, R.id.iv_calendar).performClick();
        waitForScreen(activity, CourseCalenderFragment.class);
        runUntil("the calendar", () -> text(activity, R.id.tv_finish_count).startsWith("完成课程"));
        // Child 1 of the calendar view is the month grid; it is drawn once into an ARGB_8888
        // bitmap of its own size before it is touched.
        View month = ((ViewGroup) view(activity, R.id.calendarView)).getChildAt(1);
        month.draw(new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888)));
        // The grid starts on the Sunday on or before the 1st of the month and has 7 columns and 6
        // rows. For example, if the 1st is a Wednesday and today is the 8th, the target day is the
        // 10th, so cell = 3 + 9 = 12: column 5 and row 1, touched at 5.5/7 of the width and 1.5/6
        // of the height.
        LocalDate first = LocalDate.now().withDayOfMonth(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        int cell = (int) ChronoUnit.DAYS.between(first, LocalDate.now().plusDays(2));
        PkPlayers.touch(month, (cell % 7 + 0.5f) * month.getWidth() / 7, (cell / 7 + 0.5f) * month.getHeight() / 6);
        final CarnivalEntranceFragment entrance = waitForScreen(activity, CarnivalEntranceFragment.class);
        runUntil("tickets", () -> "1".equals(coupon(entrance)));
        waitForView(activity, R.id.tv_confirm, null);
        // The welcome here shows the account's nickname and one ticket.
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Kiki，欢迎来到环球英语嘉年华\nx1\n"));
    }
}
