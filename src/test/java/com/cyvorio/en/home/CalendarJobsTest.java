/*
 * Drives the study calendar for an account whose bought course starts today, against the ApiServer
 * started once for the class. openCalendar opens the calendar from Home and waits for the
 * finished-lesson counter, and tapDay turns a date into a touch on the month grid. The tests check
 * which toast or screen a tapped day leads to. They also check that a tap made while the server
 * holds back its answers leaves the calendar on show, and that renewing opens the purchase screen.
 */
package com.cyvorio.en.home;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.en.MainActivity;
import com.cyvorio.en.R;
import com.cyvorio.en.modules.main.CourseCalenderFragment;
import com.cyvorio.en.modules.main.CourseDirectoryFragment;
import com.cyvorio.en.modules.payment.CoursePurchaseFragment;
import com.cyvorio.stubserver.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.concurrent.Callable;

/** C6 study calendar: days by their lesson state, and renewing. */
public class CalendarJobsTest extends HomeJobsSupport {

    @BeforeClass
    public static void accounts() throws Exception {
        // Account 1 has bought the course and agreed the privacy policy, and has no progress, so
        // the counter starts at 0 of 1.
        serverWith(account(1, true, true, ""));
    }

    private MainActivity openCalendar() throws Exception {
        final MainActivity activity = launchHome(1);
        view(activity, R.id.iv_calendar).performClick();
        waitForScreen(activity, CourseCalenderFragment.class);
        // The counter text shows that the calendar data has arrived, so days tapped after this
        // carry their lesson states.
        runUntil("finished count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "完成课程：0/1".equals(text(activity, R.id.tv_finish_count));
            }
        });
        return activity;
    }

    /** Taps a day of the month grid on show (the course started today: lesson n falls on today + n - 1). */
    private void tapDay(MainActivity activity, LocalDate day) {
        // Child 1 of the calendar view is the grid the touches are sent to.
        View month = ((ViewGroup) view(activity, R.id.calendarView)).getChildAt(1);
        // Draws the grid once into a throwaway bitmap of its own size, so that it has had a draw
        // pass before it hit-tests the taps.
        month.draw(new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888)));
        // The grid is taken to begin on the Sunday on or before the 1st of this month; if the 1st
        // is a Wednesday, first is three days earlier and the 1st gets index 3.
        LocalDate first = LocalDate.now().withDayOfMonth(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        int index = (int) ChronoUnit.DAYS.between(first, day);
        // Each cell is one seventh of the width and one sixth of the height (7 columns, 6 rows).
        float w = month.getWidth() / 7f, h = month.getHeight() / 6f;
        long now = SystemClock.uptimeMillis();
        // Touches the centre of the cell in column index % 7 and row index / 7; index 10 gives
        // column 3, row 1, x = 3.5w, y = 1.5h.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (index % 7 + 0.5f) * w, (index / 7 + 0.5f) * h, 0));
        // A DOWN followed by an UP at the same point and time makes a tap.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, (index % 7 + 0.5f) * w, (index / 7 + 0.5f) * h, 0));
    }

    /**
     * Tomorrow is lesson 2 and the day after is lesson 3; both are locked but give different
     * toasts, and today opens its lesson directory.
     */
    @Test
    public void daysTellWhyTheyAreLockedAndTodayOpensTheLesson() throws Exception {
        MainActivity activity = openCalendar();
        tapDay(activity, LocalDate.now().plusDays(1));
        waitForToast("课程尚未解锁");
        tapDay(activity, LocalDate.now().plusDays(2));
        waitForToast("嘉年华暂未开放");
        tapDay(activity, LocalDate.now());
        waitForScreen(activity, CourseDirectoryFragment.class);
    }

    @Test
    public void dayTappedBeforeTheCalendarLoadsDoesNothing() throws Exception {
        final MainActivity activity = launchHome(1);
        synchronized (ApiServer.class) { // the server answers nothing until the day is tapped
            view(activity, R.id.iv_calendar).performClick();
            waitForScreen(activity, CourseCalenderFragment.class);
            runUntil("month grid", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ((ViewGroup) view(activity, R.id.calendarView)).getChildAt(1).getWidth() > 0;
                }
            });
            tapDay(activity, LocalDate.now());
            // The lock is held until after runFor(100), so the tap is handled before any calendar
            // data can arrive.
            runFor(100);
        }
        // Once the lock is released, the calendar must still be the screen, not the lesson
        // directory.
        waitForScreen(activity, CourseCalenderFragment.class);
    }

    @Test
    public void renewOpensThePurchase() throws Exception {
        MainActivity activity = openCalendar();
        view(activity, R.id.layout_renew).performClick();
        waitForScreen(activity, CoursePurchaseFragment.class);
    }
}
