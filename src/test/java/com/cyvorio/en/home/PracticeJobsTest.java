/*
 * Runs the practice test of days 1–2 from the map for an account that has done lessons 1 and 2 and
 * the carnival day 3. The test opens node 4 and checks the day range and that no best score shows
 * yet. It then answers three questions: one right picture pick, one right judgement and one wrong
 * judgement. Finally it checks the score screen, and that the entrance then shows the same score
 * as best after reloading it from the server. question waits until the play screen shows index n
 * of 3 with a panel of the expected class.
 */
package com.cyvorio.en.home;

import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.en.MainActivity;
import com.cyvorio.en.R;
import com.cyvorio.en.modules.main.PractiveLessonEnterFragment;
import com.cyvorio.en.question.PractiveScoreFragment;
import com.cyvorio.en.question.play.ChoosePictureView;
import com.cyvorio.en.question.play.ListenChoosePicView;
import com.cyvorio.en.question.play.PlayQuestionFragment;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** C9 practice test: entrance, questions, score, best score kept by the server. */
public class PracticeJobsTest extends HomeJobsSupport {

    @BeforeClass
    public static void accounts() throws Exception {
        // This progress has no exams entry, so the entrance starts without a best score.
        serverWith(account(1, false, true, "\"lessons\":{\"1\":{\"sections\":{\"1\":{\"done\":true},\"2\":{\"done\":true},"
                + "\"3\":{\"done\":true},\"4\":{\"done\":true}}},\"2\":{\"sections\":{\"1\":{\"done\":true},\"2\":{\"done\":true},"
                + "\"3\":{\"done\":true}}}},\"pkDays\":{\"3\":true}"));
    }

    private View panel(MainActivity activity) {
        // The panel's first child is the view of the current question.
        return ((ViewGroup) view(activity, R.id.fl_question_panel)).getChildAt(0);
    }

    /** Waits for question n of 3 (the practice of days 1-2: pick apple, then two right/wrong judgements). */
    private View question(final MainActivity activity, final int n, final Class<?> type) throws Exception {
        runUntil("question " + n, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs all three together: the play screen on top, the index text for n
                // of 3 and a panel of the expected class.
                return top(activity) instanceof PlayQuestionFragment && text(activity, R.id.tv_index).equals(n + "/3题")
                        && type.isInstance(panel(activity));
            }
        });
        return panel(activity);
    }

    @Test
    public void twoRightOneWrongScoresWhatTheCodeCounts() throws Exception {
        final MainActivity activity = launchHome(1);
        tapNode(activity, 4);
        waitForScreen(activity, PractiveLessonEnterFragment.class);
        runUntil("range", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Day1 - Day2".equals(text(activity, R.id.tv_unit_range));
            }
        });
        assertEquals(View.GONE, view(activity, R.id.layout_best_history).getVisibility());
        view(activity, R.id.tv_start_practive).performClick();

        final View choose = question(activity, 1, ListenChoosePicView.class);
        // Pictures are clicked only once the left one is no longer marked disabled.
        runUntil("pictures enabled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((ChoosePictureView) choose.findViewById(R.id.cp_question_left)).disabled;
            }
        });
        // Clicks only the picture whose answer label reads apple, so the test does not depend on
        // where the right picture is placed.
        for (int id : new int[]{R.id.cp_question_left, R.id.cp_question_middle, R.id.cp_question_right}) {
            ChoosePictureView picture = (ChoosePictureView) choose.findViewById(id);
            if (((android.widget.TextView) picture.findViewById(R.id.tv_answer)).getText().toString().equals("apple")) {
                picture.performClick();
            }
        }
        // Question 2 is answered with the right button and question 3 with the wrong one, making
        // two right and one wrong.
        question(activity, 2, com.cyvorio.en.question.play.ListenJudgePicView.class).findViewById(R.id.iv_answer_right).performClick();
        question(activity, 3, com.cyvorio.en.question.play.ListenJudgePicView.class).findViewById(R.id.iv_answer_wrong).performClick();

        PractiveScoreFragment score = waitForScreen(activity, PractiveScoreFragment.class);
        // Two right and one wrong score 8 here.
        assertEquals("8", text(activity, R.id.tv_score));
        score.getView().findViewById(R.id.tv_finish).performClick();
        waitForScreen(activity, PractiveLessonEnterFragment.class);
        // After finishing, the entrance reloads and must show 8 as the best score kept by the
        // server.
        runUntil("best score", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "8".equals(text(activity, R.id.tv_best_history));
            }
        });
    }
}
