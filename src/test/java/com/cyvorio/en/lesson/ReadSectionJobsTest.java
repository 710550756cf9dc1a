package com.cyvorio.en.lesson;

import android.view.View;

import com.cyvorio.en.R;
import com.cyvorio.en.modules.main.GetCardFragment;
import com.cyvorio.en.question.play.PlayQuestionFragment;
import com.cyvorio.en.question.read.ReadQuestionFragment;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E2 read aloud: first-run guide, translation, a good and a poor recording scored from the microphone, cards, submit. */
public class ReadSectionJobsTest extends LessonJobsBase {

    @Test
    public void eachWordIsScoredFromTheVoiceAndTheResultSubmitted() throws Exception {
        final ReadQuestionFragment read = openReadSection("13800000011");
        int layers = ((android.view.ViewGroup) activity.getWindow().getDecorView()).getChildCount();
        dismissGuideLayer(); // first run: the guide over the record button
        assertEquals(layers - 1, ((android.view.ViewGroup) activity.getWindow().getDecorView()).getChildCount());
        assertTrue(texts(read.getView()).contains("cat"));
        click(R.id.tv_translate);
        assertTrue(texts(read.getView()).contains("猫"));

        record(1200);                     // cat: a quiet voice, "good"
        assertTrue(shown(read.getView(), R.id.iv_award) != null);
        GetCardFragment card = waitFor(GetCardFragment.class); // a word not yet mastered gives its card
        assertTrue(texts(card.getView()).contains("cat"));
        runUntil("dog", new Callable<Boolean>() {
            public Boolean call() {
                return top(activity) == read && texts(read.getView()).contains("dog");
            }
        });
        record(0);                        // dog: nothing heard, one retry
        assertTrue(top(activity) == read && texts(read.getView()).contains("dog"));
        record(0);                        // nothing again: the model audio plays, the card, then on
        waitFor(PlayQuestionFragment.class);
        assertEquals("[{\"questionId\":101,\"ability\":3,\"sdkScore\":68},{\"questionId\":102,\"ability\":2,\"sdkScore\":0}]", stored(1, 2));
    }

    /** A word not yet collected, heard poorly twice: the model audio and its card, then the next word, once. */
    @Test
    public void aSecondPoorTryMovesOnOneWord() throws Exception {
        final ReadQuestionFragment read = openReadSection("13800000012");
        dismissGuideLayer();
        record(0);
        record(0);
        waitFor(GetCardFragment.class);
        runUntil("dog", new Callable<Boolean>() {
            public Boolean call() {
                return top(activity) == read && texts(read.getView()).contains("dog");
            }
        });
        runFor(3000);
        assertTrue(top(activity) == read && texts(read.getView()).contains("dog"));
    }

    /** A new user who has finished section 1 opens day 1's read section and waits for its first word. */
    private ReadQuestionFragment openReadSection(String mobile) throws Exception {
        loggedInAtHome(mobile);
        finished(1, 1);
        openDay(1);
        click(R.id.layout_read);
        final ReadQuestionFragment read = waitFor(ReadQuestionFragment.class);
        runUntil("the first word", new Callable<Boolean>() {
            public Boolean call() {
                return shown(read.getView(), R.id.layout_voice_container) != null && texts(read.getView()).contains("cat"); // loaded
            }
        });
        return read;
    }
}
