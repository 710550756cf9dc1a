package com.cyvorio.en.lesson;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.en.R;
import com.cyvorio.en.modules.complete.AwardDialog;
import com.cyvorio.en.modules.complete.CompleteFragment;
import com.cyvorio.en.modules.complete.ShareAwardDialog;
import com.cyvorio.en.modules.main.dialog.SignDialog;
import com.cyvorio.en.modules.complete.ReportFragment;
import com.cyvorio.en.modules.main.CourseDirectoryFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.question.play.GuideQuestionFragment;
import com.cyvorio.en.question.play.PlayQuestionFragment;
import com.cyvorio.en.question.read.ReadQuestionFragment;

import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** H1-H3 and the whole lesson by use: look, read, play, ending, coins, report. */
public class LessonEndJobsTest extends LessonJobsBase {

    /** Day 2 (picture book lesson, no show section) from the directory to the report, and the coins in Home. */
    @Test
    public void aLessonDayFromLookToReportPaysItsCoins() throws Exception {
        loggedInAtHome("13800000003");
        finished(1, 1, 2, 3, 4);
        openDay(2);
        click(R.id.layout_look); // one picture page, read to the child, no recording asked
        final ReadQuestionFragment read = waitFor(ReadQuestionFragment.class);
        runUntil("the first word", new Callable<Boolean>() {
            public Boolean call() {
                return shown(read.getView(), R.id.layout_voice_container) != null && texts(read.getView()).contains("apple"); // loaded
            }
        });
        dismissGuideLayer();
        record(6000);                       // apple: a clear voice
        runUntil("banana", new Callable<Boolean>() {
            public Boolean call() {
                return top(activity) == read && texts(read.getView()).contains("banana");
            }
        });
        record(0);                          // banana: nothing heard, one retry
        record(0);                          // nothing again: the model audio and the card, then on
        waitFor(GuideQuestionFragment.class).getView().findViewById(R.id.ll_root).performClick(); // first drag: the guide
        final PlayQuestionFragment play = waitFor(PlayQuestionFragment.class);
        dragAnswer(R.id.ad_answer_a);       // right at once
        question(play, "2");
        dragAnswer(R.id.ad_answer_a);       // wrong, the same question comes back
        dragAnswer(R.id.ad_answer_b);
        question(play, "3");
        waitFor(GuideQuestionFragment.class).getView().findViewById(R.id.ll_root).performClick(); // first match: the guide
        match(play, new int[][]{{0, 0}, {0, 1}, {1, 0}, {2, 2}}); // one line to a wrong picture first
        question(play, "4");
        match(play, new int[][]{{0, 1}, {1, 0}, {2, 2}});          // apple, pear and banana each to its own picture
        final CompleteFragment ending = waitFor(CompleteFragment.class);
        runUntil("the ending text", new Callable<Boolean>() {
            public Boolean call() {
                return texts(ending.getView()).contains("Yummy fruit!");
            }
        });
        final AwardDialog award = waitFor(AwardDialog.class); // when the ending audio is over
        final View get = award.getView().findViewById(R.id.tv_get);
        assertFalse("领取 waits for the count", get.isShown());
        runUntil("coins counted", new Callable<Boolean>() {
            public Boolean call() {
                return texts(award.getView()).contains("3连对"); // the last award row counted in
            }
        });
        // ability 3+4+3+3 (play) + 3+2 (read) + 0 (look page not read) = 18; one card (apple) 5; no 3-in-a-row 0
        String counted = texts(award.getView());
        assertTrue(counted, counted.startsWith("23\n") && counted.contains("x18\n18\n单词卡片\nx1\n5\n3连对\nx0\n0\n"));
        runUntil("领取 shown", new Callable<Boolean>() {
            public Boolean call() {
                return get.isShown();
            }
        });
        get.performClick();
        ReportFragment report = waitFor(ReportFragment.class);
        runUntil("the report", new Callable<Boolean>() {
            public Boolean call() {
                return texts(top(activity).getView()).contains("18/100");
            }
        });
        String shown = texts(report.getView());
        assertTrue(shown, shown.contains("You know your fruit!"));
        assertEquals("DAY2 Fruit", ((TextView) report.getView().findViewById(R.id.tv_topic)).getText().toString());
        assertEquals("apple 3, banana 2, ", wordCards(report)); // the read section's stars per word
        click(R.id.tv_next);
        waitFor(CourseDirectoryFragment.class);
        click(R.id.btn_back);
        final MainHomeworkFragment home = waitFor(MainHomeworkFragment.class);
        runUntil("coins in Home", new Callable<Boolean>() {
            public Boolean call() {
                return "23".equals(((TextView) home.getView().findViewById(R.id.tv_user_coin)).getText().toString());
            }
        });
        String answers = stored(2, 3); // the match of question 214 answered right
        assertTrue(answers, answers.matches(".*\\{\"questionId\":214,[^}]*\"isRight\":1[,}].*"));
    }

    /** H3 from the directory's study record: the sign dialog pops, its Moments share signs today, then the share award pays. */
    @Test
    public void reportShareSignsTheDayAndPaysTheShareAward() throws Exception {
        loggedInAtHome("13800000004");
        finished(1, 1, 2, 3, 4);
        call("/mvp/activity/join-challenge", "token=" + token);
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm"; // the share goes through the WeChat client
        org.robolectric.Shadows.shadowOf(activity.getPackageManager()).installPackage(weChat);
        openDay(1);
        runUntil("a finished lesson's smart-audio guide played and closed itself", new Callable<Boolean>() {
            public Boolean call() { // (it may be over while the lesson pack still loads, so it is not waited for on top)
                return !AppPreferences.getBoolValue("guide_show_smart_audio", true)
                        && top(activity) instanceof CourseDirectoryFragment && top(activity).getView().findViewById(R.id.lottie_smart_audio).isShown();
            }
        });
        click(R.id.iv_study_record);
        final SignDialog sign = waitFor(SignDialog.class); // pops over the report as soon as it loads
        ReportFragment below = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            below = f instanceof ReportFragment ? (ReportFragment) f : below;
        }
        final ReportFragment report = below;
        tap(sign.getView().findViewById(R.id.tv_join)); // "分享到朋友圈"
        runUntil("signed today", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return LessonEndJobsTest.this.call("/mvp/activity/sign-challenge-board", "token=" + token).getJSONObject("data").getString("signDayCnt").equals("1");
            }
        });
        sign.getView().findViewById(R.id.iv_close_dialog).performClick();
        ShareAwardDialog award = waitFor(ShareAwardDialog.class);
        award.getView().findViewById(R.id.tv_get).performClick();
        runUntil("the share award", new Callable<Boolean>() {
            public Boolean call() {
                return report.getView().findViewById(R.id.tv_share_tip).isShown();
            }
        });
        assertEquals("10", call("/mvp/auth/get-user-info", "token=" + token).getJSONObject("data").getString("coin"));
    }

    /** H3 with a picture work: the sign dialog pops over the report, and once it is closed the work's voice still plays. */
    @Test
    public void reportPlaysThePictureWorkAfterTheSignDialogCloses() throws Exception {
        loggedInAtHome("13800000005");
        finished(1, 1, 2, 3, 4);
        call("/mvp/activity/join-challenge", "token=" + token);
        final String voice = HOST + "/media/d1/line1.wav";
        call("/mvp/recommend/save-works", "{\"token\":\"" + token + "\",\"lessonDay\":1,\"sdkScoreCnt\":100,"
                + "\"worksUrl\":[{\"questionId\":\"121\",\"userVoiceUrl\":\"" + voice + "\"}]}");
        final List<String> played = new CopyOnWriteArrayList<String>();
        ((PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus"))
                .getPlayStatusObserver().addPlayStatusChangeListener(new PlayStatusChangeListener() {
                    public void onStatusChange(Song song, int status) {
                        played.add(song.getUrl());
                    }
                });
        openDay(1);
        runUntil("the smart-audio guide closed itself", new Callable<Boolean>() {
            public Boolean call() {
                return !AppPreferences.getBoolValue("guide_show_smart_audio", true)
                        && top(activity) instanceof CourseDirectoryFragment && top(activity).getView().findViewById(R.id.lottie_smart_audio).isShown();
            }
        });
        click(R.id.iv_study_record);
        waitFor(SignDialog.class).getView().findViewById(R.id.iv_close_dialog).performClick();
        ReportFragment report = waitFor(ReportFragment.class);
        tap(report.getView().findViewById(R.id.iv_play_voice));
        runUntil("the work's voice", new Callable<Boolean>() {
            public Boolean call() {
                return played.contains(voice);
            }
        });
    }

    /** Each word card of the report as its item view shows it: the word and its lit stars. */
    static String wordCards(ReportFragment report) {
        android.widget.GridView grid = report.getView().findViewById(R.id.gv_word_card);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            android.view.ViewGroup stars = item.findViewById(R.id.ll_star_container);
            int lit = 0;
            for (int k = 0; k < stars.getChildCount(); k++) {
                lit += org.robolectric.Shadows.shadowOf(stars.getChildAt(k).getBackground()).getCreatedFromResId() == R.mipmap.icon_award_star ? 1 : 0;
            }
            sb.append(((TextView) item.findViewById(R.id.iv_word_text)).getText()).append(' ').append(lit).append(", ");
        }
        return sb.toString();
    }

    void question(final PlayQuestionFragment play, final String index) throws Exception {
        runUntil("question " + index, new Callable<Boolean>() {
            public Boolean call() {
                return top(activity) instanceof GuideQuestionFragment || top(activity) == play && texts(play.getView().findViewById(R.id.tv_index)).startsWith(index + "/");
            }
        });
    }

    /** Drags an answer chip into the blank once question, A and B were heard and the chips are laid out where they show. */
    void dragAnswer(int answer) throws Exception {
        runUntil("answers", new Callable<Boolean>() {
            public Boolean call() {
                View q = shown(top(activity).getView(), R.id.tv_question);
                return q != null && q.isEnabled() && !q.getRootView().isLayoutRequested() && !shown(top(activity).getView(), R.id.ad_question).isSelected();
            }
        });
        View a = shown(top(activity).getView(), answer);
        View host = a;
        while (!(host instanceof com.cyvorio.en.widgets.drag.DragPanel)) host = (View) host.getParent();
        drag(host, a, shown(host, R.id.ad_question));
    }

    void match(PlayQuestionFragment play, int[][] lines) throws Exception {
        runFor(4000); // the three recordings are heard
        View match = shown(play.getView(), R.id.mv_link);
        for (int[] l : lines) line(match, l[0], l[1]);
    }
}
