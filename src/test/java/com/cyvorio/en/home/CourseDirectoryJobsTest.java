/*
 * Opens a lesson day from the map and checks its directory screen: the section icons, the lesson
 * zip download and its retry after a failure, the answers for a locked day of an unpaid and of a
 * bought course, and a finished day. openDay1 taps node 1 and waits for the topic text.
 * waitForResources waits for the loading overlay to go away and for the zip's unzip directory to
 * exist. Account 1 is unpaid with no progress, account 2 has bought the course, and account 3 has
 * all four sections of lesson 1 done.
 */
package com.cyvorio.en.home;

import android.view.View;
import android.widget.ImageView;

import com.cyvorio.en.MainActivity;
import com.cyvorio.en.R;
import com.cyvorio.en.dialog.base.customizedDialog.CommonDialog;
import com.cyvorio.en.modules.main.CourseDirectoryFragment;
import com.cyvorio.en.modules.payment.CoursePurchaseFragment;
import com.cyvorio.en.question.smartaudio.SmartAudioGuideFragment;
import com.cyvorio.rc.commons.xutils.FileUtils;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C7 open a lesson day: its sections, the lesson resource download (and retry), the finished day. */
public class CourseDirectoryJobsTest extends HomeJobsSupport {

    /**
     * The URL of lesson 1's zip on the local ApiServer; FileUtils maps it to the cache file and
     * the unzip directory that the tests block or check.
     */
    private static final String LESSON1_ZIP = "https://localhost:" + PORT + "/zip/lesson-1.zip";

    @BeforeClass
    public static void accounts() throws Exception {
        serverWith(account(1, false, true, ""), account(2, true, true, ""),
                account(3, false, true, "\"lessons\":{\"1\":{\"sections\":{\"1\":{\"done\":true},\"2\":{\"done\":true},"
                        + "\"3\":{\"done\":true},\"4\":{\"done\":true}}}}"));
    }

    private int icon(MainActivity activity, int id) {
        // The Robolectric shadow reports the resource id the drawable was created from, so icons
        // are compared by their R.mipmap ids.
        return shadowOf(((ImageView) view(activity, id)).getDrawable()).getCreatedFromResId();
    }

    private CourseDirectoryFragment openDay1(final MainActivity activity) throws Exception {
        tapNode(activity, 1);
        CourseDirectoryFragment directory = waitForScreen(activity, CourseDirectoryFragment.class);
        runUntil("sections", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Lesson1:Pets".equals(text(activity, R.id.tv_topic));
            }
        });
        return directory;
    }

    private void waitForResources(final MainActivity activity) throws Exception {
        runUntil("lesson resources", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The overlay is GONE once the download and unzip have finished.
                return view(activity, R.id.fl_loading).getVisibility() == View.GONE;
            }
        });
        // Checks that the unzip directory exists, which proves the zip was unpacked and not only
        // that the overlay was hidden.
        assertTrue(new File(FileUtils.getUnzipDirPath(LESSON1_ZIP)).isDirectory());
    }

    @Test
    public void lessonDayShowsItsFourSectionsAndLoadsItsResources() throws Exception {
        MainActivity activity = launchHome(1);
        openDay1(activity);
        // For an account with no progress, the look section shows its own icon while read, play
        // and show carry the locked icon.
        assertEquals(R.mipmap.picture_look_finish, icon(activity, R.id.iv_look));
        assertEquals(R.mipmap.icon_book_locked, icon(activity, R.id.iv_status_read));
        assertEquals(R.mipmap.icon_book_locked, icon(activity, R.id.iv_status_play));
        assertEquals(R.mipmap.icon_book_locked, icon(activity, R.id.iv_status_show));
        assertEquals(View.VISIBLE, view(activity, R.id.layout_show).getVisibility());
        assertEquals(R.mipmap.icon_study_record_unfinish, icon(activity, R.id.iv_study_record));
        waitForResources(activity);
    }

    @Test
    public void failedResourceDownloadCanBeRetried() throws Exception {
        MainActivity activity = launchHome(1);
        // the download cannot write its file while a folder stands in its place
        new File(FileUtils.getCachePath(LESSON1_ZIP)).mkdirs();
        openDay1(activity);
        CommonDialog dialog = waitForScreen(activity, CommonDialog.class);
        assertEquals("资源下载失败", text(activity, R.id.tv_title));
        // OK on the failure dialog starts the download again, and the directory is then expected
        // to finish loading.
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        waitForScreen(activity, CourseDirectoryFragment.class);
        waitForResources(activity);
    }

    @Test
    public void lockedDayOfUnpaidCourseOffersThePurchase() throws Exception {
        MainActivity activity = launchHome(1);
        // Node 2 is lesson 2, which is locked for unpaid account 1, so a dialog offers the full
        // course and its OK leads to the purchase screen.
        tapNode(activity, 2);
        waitForScreen(activity, CommonDialog.class);
        assertEquals("需要开通完整课程", text(activity, R.id.tv_title));
        view(activity, R.id.btn_ok).performClick();
        waitForScreen(activity, CoursePurchaseFragment.class);
    }

    @Test
    public void lockedDayOfBoughtCourseSaysItIsLocked() throws Exception {
        // Account 2 has bought the course, so the same locked day only shows a toast.
        MainActivity activity = launchHome(2);
        tapNode(activity, 2);
        waitForToast("课程尚未解锁哦");
    }

    @Test
    public void finishedDayShowsTheStudyRecordAndSmartAudio() throws Exception {
        MainActivity activity = launchHome(3);
        // With all four sections of lesson 1 done, opening the day first shows the smart audio
        // guide, which then returns to the directory.
        tapNode(activity, 1);
        waitForScreen(activity, SmartAudioGuideFragment.class);
        waitForScreen(activity, CourseDirectoryFragment.class);
        // The finished state shows in the study record icon, the show section icon and the visible
        // smart audio animation.
        assertEquals(R.mipmap.icon_study_record_finish, icon(activity, R.id.iv_study_record));
        assertEquals(R.mipmap.icon_book_finish, icon(activity, R.id.iv_status_show));
        assertEquals(View.VISIBLE, view(activity, R.id.lottie_smart_audio).getVisibility());
    }
}
