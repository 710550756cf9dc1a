package com.cyvorio.en.lesson;

import android.view.View;

import com.cyvorio.en.R;
import com.cyvorio.en.modules.dubbing.PlayPicDubbingFragment;
import com.cyvorio.en.modules.main.CourseDirectoryFragment;
import com.cyvorio.en.question.play.ChoosePictureView;
import com.cyvorio.en.question.play.PlayQuestionFragment;
import com.cyvorio.rc.commons.video.VideoCacheUtil;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E3 play (pictures, audio choice, judging; one right and one wrong of each) with the combo count, then E4 to the show section through its guide video. */
public class PlaySectionJobsTest extends LessonJobsBase {

    PlayQuestionFragment play;

    @Test
    public void listeningGamesSubmitEachAnswersVerdict() throws Exception {
        loggedInAtHome("13800000021");
        finished(1, 1, 2);
        openDay(1);
        click(R.id.layout_play);
        play = waitFor(PlayQuestionFragment.class);
        question("1");
        pictures();
        v(R.id.cp_question_left).performClick();   // cat: right
        question("2");
        pictures();
        v(R.id.cp_question_left).performClick();   // pig: wrong
        runFor(500);
        v(R.id.cp_question_middle).performClick(); // dog
        question("3");
        tap(v(R.id.tv_option_a));                  // A: right
        runFor(200);
        assertTrue(v(R.id.ll_award_count) != null); // "2 in a row" shown
        question("4");
        tap(v(R.id.tv_option_a));                  // A: wrong
        runFor(500);
        tap(v(R.id.tv_option_b));
        question("5");
        tap(v(R.id.iv_answer_right));              // right
        question("6");
        tap(v(R.id.iv_answer_right));              // wrong
        runFor(1500);
        tap(v(R.id.iv_answer_wrong));
        waitFor(PlayPicDubbingFragment.class);     // the guide video hands over to the show section
        runUntil("the show's guide video, fetched from the server", () -> VideoCacheUtil.isCached(HOST + "/media/d1/guide_show.mp4"));
        assertEquals("[{\"questionId\":111,\"ability\":3,\"isRight\":1,\"sort\":1},{\"questionId\":114,\"ability\":4,\"isRight\":-1,\"sort\":2},"
                + "{\"questionId\":112,\"ability\":3,\"isRight\":1,\"sort\":3},{\"questionId\":115,\"ability\":4,\"isRight\":-1,\"sort\":4},"
                + "{\"questionId\":113,\"ability\":3,\"isRight\":1,\"sort\":5},{\"questionId\":116,\"ability\":4,\"isRight\":-1,\"sort\":6}]", stored(1, 3));
    }

    /** Quitting Play (确认退出？ → 退出) leaves nothing of it listening: Play opened again answers its picture questions and goes on past the encourage audio. */
    @Test
    public void playQuitAndOpenedAgainRunsAfresh() throws Exception {
        loggedInAtHome("13800000022");
        finished(1, 1, 2);
        openDay(1);
        for (int round = 0; round < 2; round++) {
            click(R.id.layout_play);
            play = waitFor(PlayQuestionFragment.class);
            question("1");
            pictures();
            if (round == 0) {
                click(R.id.iv_back);
                answerDialog("确认退出？", 0);
                waitFor(CourseDirectoryFragment.class);
            }
        }
        v(R.id.cp_question_left).performClick();   // cat: right
        question("2");
        pictures();
        v(R.id.cp_question_middle).performClick(); // dog: right, then the encourage audio plays and ends
        question("3");
    }

    void question(final String index) throws Exception {
        runUntil("question " + index, new Callable<Boolean>() {
            public Boolean call() {
                return top(activity) == play && texts(play.getView().findViewById(R.id.tv_index)).startsWith(index + "/");
            }
        });
    }

    /** The pictures take taps once the question has been heard. */
    void pictures() throws Exception {
        runUntil("pictures", new Callable<Boolean>() {
            public Boolean call() {
                return !((ChoosePictureView) v(R.id.cp_question_left)).disabled;
            }
        });
    }

    View v(int id) {
        return shown(play.getView().findViewById(R.id.fl_question_panel), id);
    }
}
