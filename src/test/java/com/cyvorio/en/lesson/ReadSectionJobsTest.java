package com.cyvorio.en.lesson;

import android.view.View;

import com.cyvorio.en.R;
import com.cyvorio.en.modules.main.CourseDirectoryFragment;
import com.cyvorio.en.modules.main.GetCardFragment;
import com.cyvorio.en.question.play.PlayQuestionFragment;
import com.cyvorio.en.question.read.ReadQuestionFragment;
import com.cyvorio.en.widgets.EnBaseVoiceView;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.utils.BaseApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /** A swipe across the word's picture leaves the picture on the word being read. */
    @Test
    public void aSwipeKeepsThePictureOnTheWord() throws Exception {
        final ReadQuestionFragment read = openReadSection("13800000013");
        View pager = read.getView().findViewById(R.id.vp_picture);
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, w * (0.9f - 0.16f * i), y, 0));
        }
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        runFor(1000);
        assertEquals(0, ((android.support.v4.view.ViewPager) pager).getCurrentItem());
        assertTrue(texts(read.getView()).contains("cat"));
    }

    /** Quitting while the word's audio still loads (a slow network) leaves none of the section listening to the player. */
    @Test
    public void quittingReleasesThePlayer() throws Exception {
        final ReadQuestionFragment read = openReadSection("13800000014");
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 3000);
            }
        });
        tap(read.getView().findViewById(R.id.btn_play_origin)); // once the word's first play has ended
        click(R.id.iv_back);
        answerDialog("确认退出？", 0);
        waitFor(CourseDirectoryFragment.class);
        runFor(4000);
        PlayerBusService.PlayerBusServiceObserver observer = ((PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus")).getObserver();
        Field listeners = observer.getClass().getDeclaredField("statusListeners");
        listeners.setAccessible(true);
        for (Object listener : (List<?>) listeners.get(observer)) {
            String owner = listener.getClass().getName();
            assertFalse(owner, owner.startsWith(ReadQuestionFragment.class.getName()) || owner.startsWith(EnBaseVoiceView.class.getName()));
        }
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
