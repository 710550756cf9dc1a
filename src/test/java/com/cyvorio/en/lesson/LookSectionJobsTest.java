/*
 * Tests day 1's look section, each test as a newly registered user with its own mobile number.
 * openLook logs in, opens the day, taps the look entry and stores the fragment in look. page and
 * waitForRecorder read that field, so openLook must run before them. The tests cover reading both
 * pages into the recorder, confirming a quit, a quit dialog that pauses the dialogue, and a final
 * submit whose first attempt fails. Answers are checked through stored(1, 1), the JSON the server
 * holds for day 1, section 1.
 */
package com.cyvorio.en.lesson;

import android.view.View;

import com.cyvorio.en.R;
import com.cyvorio.en.modules.main.CourseDirectoryFragment;
import com.cyvorio.en.question.QuestionGuideFragment;
import com.cyvorio.en.question.look.LookQuestionFragment;
import com.cyvorio.en.question.look.PointWordView;
import com.cyvorio.en.question.read.ReadQuestionFragment;
import com.hyena.framework.config.FrameworkConfig;
import com.hyena.framework.network.executor.UrlConnectionHttpExecutor;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E1 look: guide dialogue, picture book with point words read into the recorder, submit; quitting; a failed submit. */
public class LookSectionJobsTest extends LessonJobsBase {

    /**
     * Null until openLook sets it.
     */
    LookQuestionFragment look;

    void openLook(String mobile) throws Exception {
        loggedInAtHome(mobile);
        openDay(1);
        click(R.id.layout_look);
        look = waitFor(LookQuestionFragment.class);
    }

    /**
     * The page counter is the first text of the view, so page "1/2" matches text beginning
     * "1/2\n".
     */
    void page(final String index) throws Exception {
        runUntil("page " + index, new Callable<Boolean>() {
            public Boolean call() {
                return texts(look.getView()).startsWith(index + "\n");
            }
        });
    }

    /**
     * Layouts reuse ids, so shown() finds the visible recorder, and it is looked up again after
     * the wait to return it.
     */
    View waitForRecorder() throws Exception {
        runUntil("the recorder", new Callable<Boolean>() {
            public Boolean call() {
                return shown(look.getView(), R.id.fl_voice) != null;
            }
        });
        return shown(look.getView(), R.id.fl_voice);
    }

    @Test
    public void dialogueThenBookReadIntoTheRecorderThenSubmit() throws Exception {
        openLook("13800000001");
        runUntil("the dialogue picture", new Callable<Boolean>() {
            public Boolean call() {
                return shown(look.getView(), R.id.iv_pic) != null;
            }
        });
        page("1/2");
        assertTrue(texts(look.getView()).contains("cat"));
        // The panel's first child is the page's PointWordView, which the assertion below confirms.
        View word = shown(look.getView(), R.id.rl_panel);
        ((android.view.ViewGroup) word).getChildAt(0).performClick(); // the point word on the page
        assertTrue(((android.view.ViewGroup) word).getChildAt(0) instanceof PointWordView);
        runUntil("the recorder after the page audio", new Callable<Boolean>() {
            public Boolean call() {
                return shown(look.getView(), R.id.layout_voice_container) != null;
            }
        });
        // Amplitude 6000 is a clear voice, and the award icon shows a perfect read.
        record(6000);
        assertTrue(shown(look.getView(), R.id.iv_award).isShown()); // perfect
        page("2/2");
        runUntil("the recorder", new Callable<Boolean>() {
            public Boolean call() {
                return shown(look.getView(), R.id.layout_voice_container) != null;
            }
        });
        // Amplitude 0 means nothing is heard on the last page, and the guide video follows.
        record(0);
        waitFor(QuestionGuideFragment.class);
        waitFor(ReadQuestionFragment.class); // the guide video hands over to reading
        assertEquals("[{\"questionId\":100,\"ability\":4}]", stored(1, 1)); // pages read well 3 + not heard 1
    }

    @Test
    public void quittingMidSectionAsksAndSubmitsStatusZero() throws Exception {
        openLook("13800000002");
        runUntil("the dialogue picture", new Callable<Boolean>() {
            public Boolean call() {
                return shown(look.getView(), R.id.iv_pic) != null;
            }
        });
        click(R.id.iv_back);
        // Button 0 confirms the quit.
        answerDialog("确认退出？", 0);
        waitFor(CourseDirectoryFragment.class);
        runUntil("the quit submitted", new Callable<Boolean>() {
            public Boolean call() {
                return stored(1, 1).equals("[{\"questionId\":100,\"ability\":0}]");
            }
        });
        assertTrue(call("/mvp/course/course-section-index", "token=" + token + "&lessonDay=1").toString().contains("{\"sectionId\":1,\"status\":1"));
    }

    /** The quit dialog opened just after the first dialogue line ends holds the dialogue: nothing plays behind it, and 取消 goes on with the second line. */
    @Test
    public void quitDialogRightAfterALineHoldsTheDialogue() throws Exception {
        openLook("13800000004");
        runUntil("the first line", new Callable<Boolean>() {
            public Boolean call() {
                View line = look.getView().findViewById(R.id.anim_play_left);
                return line != null && line.getVisibility() == View.VISIBLE;
            }
        });
        runFor(1300); // the one-second line is over; the next one waits 1.5 s
        click(R.id.iv_back);
        // Together with the 1.3 s above, this is 3.3 s after the first line began, past the 1 s
        // line plus the 1.5 s gap. So the right-hand line would be showing by now if the dialog
        // did not hold the dialogue.
        runFor(2000);
        assertEquals(View.INVISIBLE, look.getView().findViewById(R.id.anim_play_right).getVisibility());
        // Button 1 cancels, and the dialogue should go on with the second line.
        answerDialog("确认退出？", 1);
        runUntil("the second line", new Callable<Boolean>() {
            public Boolean call() {
                return look.getView().findViewById(R.id.anim_play_right).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void aFailedFinalSubmitOffersRetry() throws Exception {
        // A one-element array lets the anonymous executor flip the flag, so only the first
        // matching post throws and every later one goes through.
        final boolean[] dropped = {false};
        // The executor is installed before openLook, so every post the app makes in this test
        // passes through it.
        FrameworkConfig.init(org.robolectric.RuntimeEnvironment.getApplication()).setHttpExecutor(new UrlConnectionHttpExecutor() {
            @Override
            public String doPost(String url, String contentType, byte[] body) throws IOException {
                if (url.contains("submit-section-question") && !dropped[0]) {
                    dropped[0] = true;
                    throw new IOException("signal lost"); // the first final submit gets no answer
                }
                return super.doPost(url, contentType, body);
            }
        });
        openLook("13800000003");
        // Nothing is recorded on either page, which is why the stored ability below is 0.
        tap(waitForRecorder().findViewById(R.id.iv_close)); // the child closes the recorder on both pages
        page("2/2");
        tap(waitForRecorder().findViewById(R.id.iv_close));
        // Button 0 on the connection dialog tries the submit again, and this time it gets through,
        // so reading opens.
        answerDialog("布克连接不到信号了", 0);
        waitFor(ReadQuestionFragment.class);
        assertEquals("[{\"questionId\":100,\"ability\":0}]", stored(1, 1));
    }
}
