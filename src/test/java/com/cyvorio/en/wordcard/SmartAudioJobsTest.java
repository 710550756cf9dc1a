package com.cyvorio.en.wordcard;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.en.MainActivity;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.UnitWordDataBean;
import com.cyvorio.en.dialog.base.customizedDialog.CommonDialog;
import com.cyvorio.en.modules.main.CourseDirectoryFragment;
import com.cyvorio.en.modules.main.GetCardFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.modules.main.WordCardFragment;
import com.cyvorio.en.question.smartaudio.SmartAudioFragment;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.utils.AppPreferences;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SmartAudioJobsTest extends WordCoachTestBase {

    /**
     * D2 from a card and D3: a silent try scores 0 and the word is prompted again; a loud try passes,
     * the card is earned and the bag shows it owned.
     */
    @Test
    public void coachWordFromCardAndEarnIt() throws Exception {
        final MainActivity activity = launchLoggedIn("13800000201");
        WordCardFragment bag = openBag(activity);
        GridView grid = grid(bag);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final SmartAudioFragment coach = waitForScreen(activity, SmartAudioFragment.class);
        final View view = coach.getView();
        final RecyclerView chat = (RecyclerView) view.findViewById(R.id.rv_message);
        runUntil("the word and its chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(chat).contains("Listen and say the word.");
            }
        });
        assertEquals("cat", ((TextView) view.findViewById(R.id.tv_word_en)).getText().toString());
        assertEquals(4, ((RecyclerView) view.findViewById(R.id.rv_word)).getAdapter().getItemCount());
        assertEquals(2, chat.getAdapter().getItemCount());

        chat.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_play_left_audio).performClick(); // the model word plays, its bubble animated until it ends
        runUntil("the model playing", modelIcon(chat, true));
        runUntil("the model played", modelIcon(chat, false));

        microphone(300); // too quiet to count as voice: scored 0, answered here without a submit
        record(view);
        runUntil("the word prompted again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.getAdapter().getItemCount() == 5 && view.findViewById(R.id.layout_voice_container).isShown();
            }
        });

        microphone(8000);
        record(view);
        GetCardFragment card = waitForScreen(activity, GetCardFragment.class);
        assertEquals("cat", ((TextView) card.getView().findViewById(R.id.tv_card)).getText().toString());
        waitForScreen(activity, SmartAudioFragment.class);
        view.findViewById(R.id.iv_back).performClick();
        waitForScreen(activity, WordCardFragment.class);
        assertEquals(4, ((UnitWordDataBean) grid(bag).getAdapter().getItem(0)).status);

        bag.getView().findViewById(R.id.iv_back).performClick();
        waitForScreen(activity, MainHomeworkFragment.class);
        final WordCardFragment again = openBag(activity);
        assertEquals("1/8", ((TextView) again.getView().findViewById(R.id.tv_index)).getText().toString());
        assertEquals(4, ((UnitWordDataBean) grid(again).getAdapter().getItem(0)).status);
    }

    /**
     * D2 from a finished lesson day: a middling take is partly right (the sound-mark hint and its clip, the sound said,
     * then the model again), and a loud take of the word earns the card; leaving or switching word mid-word asks first,
     * and only the confirm button acts; silence twice gives up on the word.
     */
    @Test
    public void coachFinishedDayPartlyRightAndConfirmLeaving() throws Exception {
        final MainActivity activity = launchLoggedIn("13800000202", 1);
        Bundle args = new Bundle();
        args.putString("lesson_day", "1");
        BaseUIFragment<?> directory = BaseUIFragment.newFragment(activity, CourseDirectoryFragment.class);
        directory.setArguments(args);
        ((BaseUIFragment<?>) top(activity)).showFragment(directory); // as the map's node click does
        runUntil("the coach on the finished day, after its first-time guide", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (AppPreferences.getBoolValue("guide_show_smart_audio", true)) return false;
                View robot = top(activity).getView() == null ? null : top(activity).getView().findViewById(R.id.lottie_smart_audio);
                return top(activity) instanceof CourseDirectoryFragment && robot != null && robot.isShown();
            }
        });
        top(activity).getView().findViewById(R.id.lottie_smart_audio).performClick();
        final View view = waitForScreen(activity, SmartAudioFragment.class).getView();
        final RecyclerView chat = (RecyclerView) view.findViewById(R.id.rv_message);
        final RecyclerView words = (RecyclerView) view.findViewById(R.id.rv_word);
        runUntil("the day's words", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(chat).contains("Listen and say the word.") && texts(words).equals("cat\ndog\n");
            }
        });

        microphone(1200); // voiced throughout but soft: between 50 and 75, partly right
        record(view);
        say(view, "Almost! Listen to the sound /kæt/.", false);

        view.findViewById(R.id.iv_back).performClick();
        CommonDialog ask = waitForScreen(activity, CommonDialog.class);
        assertTrue(texts(ask.getView()).contains("确认退出?"));
        ask.getView().findViewById(R.id.btn_ok).performClick(); // labelled 取消
        waitForScreen(activity, SmartAudioFragment.class);
        say(view, "Now you say /kæt/.", true); // once the sound's own clip has played
        microphone(8000);
        record(view);
        say(view, "Good! Now listen and say the whole word cat.", true);
        record(view);
        assertEquals("cat", ((TextView) waitForScreen(activity, GetCardFragment.class).getView().findViewById(R.id.tv_card)).getText().toString());
        waitForScreen(activity, SmartAudioFragment.class);

        words.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_word).performClick(); // cat is done: no question
        microphone(0);
        record(view);
        say(view, "Not quite. Listen again and say dog.", true);
        words.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_word).performClick();
        ask = waitForScreen(activity, CommonDialog.class);
        assertTrue(texts(ask.getView()).contains("这个单词还没学完，确认切换?"));
        ask.getView().findViewById(R.id.btn_cancel).performClick(); // labelled 切换
        waitForScreen(activity, SmartAudioFragment.class);
        runUntil("the other word", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "cat".equals(((TextView) view.findViewById(R.id.tv_word_en)).getText().toString()) && chat.getAdapter().getItemCount() == 2;
            }
        });
        record(view);
        say(view, "Not quite. Listen again and say cat.", true);
        record(view);
        say(view, "Good try! Let's practise cat again next time.", false);
        view.findViewById(R.id.iv_back).performClick(); // the word is over: no question
        waitForScreen(activity, CourseDirectoryFragment.class);
    }

    private static Callable<Boolean> modelIcon(final RecyclerView chat, final boolean playing) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.ViewHolder holder = chat.findViewHolderForAdapterPosition(0); // null while the list rebinds
                return holder != null && ((ImageView) holder.itemView.findViewById(R.id.iv_play_left_audio)).getDrawable() instanceof AnimationDrawable == playing;
            }
        };
    }

    /** Waits until the coach's last line is this text (and, if asked, the recorder is back for the child). */
    private void say(final View coach, final String text, final boolean recorder) throws Exception {
        runUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(coach.findViewById(R.id.rv_message)).endsWith(text + "\n")
                        && (!recorder || coach.findViewById(R.id.layout_voice_container).isShown());
            }
        });
    }

    /** Taps record and lets the widget stop itself (its progress ring ends the take after about 3 s). */
    private void record(final View coach) throws Exception {
        coach.findViewById(R.id.btn_record).performClick();
        runUntil("recording", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return coach.findViewById(R.id.layout_recording).getVisibility() == View.VISIBLE;
            }
        });
    }
}
