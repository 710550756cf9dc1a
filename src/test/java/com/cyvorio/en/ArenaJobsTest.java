package com.cyvorio.en;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.en.beans.OnlineMatchAndResultInfo;
import com.cyvorio.en.question.carnival.ArenaCompetitionFragment;
import com.cyvorio.en.question.carnival.CarnivalEntranceFragment;
import com.cyvorio.en.question.carnival.CarnivalRankingListFragment;
import com.cyvorio.stubserver.ApiServer;
import com.hyena.framework.config.FrameworkConfig;
import com.hyena.framework.network.executor.UrlConnectionHttpExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ArenaJobsTest extends AppTestBase {

    /**
     * F2, F3, F5, F6 by use: with 200 coins and the week's ticket spent, Tom buys a ticket (coins 50), plays the word
     * arena against Amy's stored answers (Amy: none right, the slowest), taps two right and one wrong card and lets the last
     * question time out, wins 50% to 0%, finds his 10 points in the rankings, and a second exchange is refused.
     */
    @Test
    public void buyTicketPlayArenaAndFindPointsInRankings() throws Exception {
        PkPlayers.playArena(PkPlayers.lessonsDone(PkPlayers.register("13800000002", "Amy")), new boolean[4], 5000);
        JSONObject tom = PkPlayers.loggedIn("13800000003", "Tom");
        PkPlayers.api("/mvp/pk/matching-and-get-result", PkPlayers.q(tom) + "&lessonDay=3&pkType=2", null); // the week's ticket, spent on a match left unplayed
        ApiServer.setCoinsForTest("13800000003", 200);

        CarnivalEntranceFragment entrance = PkPlayers.openEntrance(this);
        final MainActivity activity = (MainActivity) entrance.getActivity();
        View root = activity.getWindow().getDecorView();
        runUntil("tickets", () -> "0".equals(((TextView) entrance.getView().findViewById(R.id.tv_coupon)).getText().toString()));
        entrance.getView().findViewById(R.id.view_word_arena).performClick();
        PkPlayers.waitForText(this, activity, "兑换一张PK券?");
        PkPlayers.waitForText(this, activity, "兑换").performClick();
        final ArenaCompetitionFragment arena = waitForScreen(activity, ArenaCompetitionFragment.class);
        assertEquals(50, PkPlayers.entrance(tom).getInt("coin"));

        // The matching animation shows both players, then (once it is gone) the questions run against the clock.
        PkPlayers.waitForText(this, activity, "Amy");
        Field f = ArenaCompetitionFragment.class.getDeclaredField("matchInfo");
        f.setAccessible(true);
        int[] cards = {R.id.iv_question_mine_first, R.id.iv_question_mine_second, R.id.iv_question_mine_third};
        for (int k = 0; k < 3; k++) {
            final String count = String.valueOf(k + 1);
            runUntil("question " + count, () -> count.equals(((TextView) arena.getView().findViewById(R.id.tv_arena_question_count)).getText().toString())
                    && arena.getView().findViewById(R.id.iv_count_down).isShown() && !arena.getView().findViewById(R.id.metchOrleView).isShown());
            if (k == 2) { // Amy's two wrong cards have flipped: her bar lost one 25 px step for each, as the child's would
                assertEquals(2 * 25, arena.getView().findViewById(R.id.view_enemy_reduce_hp).getLayoutParams().width);
            }
            OnlineMatchAndResultInfo.ArenaCompetitionQuestion question = ((OnlineMatchAndResultInfo) f.get(arena)).arenaQuestions.get(k);
            int pick = 0;
            while (question.options.get(pick).word.equals(question.answer) != (k < 2)) pick++; // what the user hears, matched to a card
            arena.getView().findViewById(cards[pick]).performClick();
        }
        // The fourth question runs out of time; then the answers go to submit-pk and the result shows.
        View back = waitForView(activity, R.id.tv_back, null);
        String result = texts(root);
        assertTrue(result, result.contains("Tom\n正确率\n50%\n") && result.contains("Amy\n正确率\n0%\n") && result.contains("+10\n+5\n"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_result_win).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_confirm).getVisibility()); // no ticket, 55 coins: nothing to buy
        JSONObject after = PkPlayers.entrance(tom);
        assertEquals(55, after.getInt("coin"));
        assertEquals("10", after.getString("pkIntegral"));

        back.performClick();
        waitForScreen(activity, CarnivalEntranceFragment.class);
        entrance.getView().findViewById(R.id.view_word_arena).performClick();
        PkPlayers.waitForText(this, activity, "入场券用完啦，七天后再来吧");
        PkPlayers.waitForText(this, activity, "我知道了").performClick();
        assertEquals(55, PkPlayers.entrance(tom).getInt("coin"));

        entrance.getView().findViewById(R.id.ll_rank).performClick();
        CarnivalRankingListFragment ranking = waitForScreen(activity, CarnivalRankingListFragment.class);
        runUntil("rank list", () -> texts(ranking.getView().findViewById(R.id.rv_rank_list)).contains("Tom"));
        String ranks = texts(ranking.getView().findViewById(R.id.rv_rank_list));
        assertTrue(ranks, ranks.indexOf("Tom") < ranks.indexOf("Amy") && ranks.contains("10"));
        // The whole area's total ranking (each row with its level) holds the same two players of this test.
        ranking.getView().findViewById(R.id.iv_all_type).performClick();
        runFor(1000);
        ranking.getView().findViewById(R.id.tv_all_rank).performClick();
        runUntil("total rank list", () -> !ranking.getView().findViewById(R.id.layout_rank_list_time).isShown()
                && texts(ranking.getView().findViewById(R.id.rv_rank_list)).matches("(?s).*Tom.*10.*Amy.*")
                && texts(ranking.getView().findViewById(R.id.rv_rank_list)).contains("Level 1"));
    }

    /** F6: a weekly rankings load that gets no answer shows no data; the week tab tapped again loads it with its date span. */
    @Test
    public void weekRankingShowsItsDatesAfterAFailedLoad() throws Exception {
        final boolean[] dropped = {false};
        FrameworkConfig.init(RuntimeEnvironment.getApplication()).setHttpExecutor(new UrlConnectionHttpExecutor() {
            @Override
            public String doGet(String url) throws IOException {
                if (url.contains("pk-rank-list") && !dropped[0]) {
                    dropped[0] = true;
                    throw new IOException("signal lost"); // the first rankings load gets no answer
                }
                return super.doGet(url);
            }
        });
        PkPlayers.loggedIn("13800000004", "Ann");
        CarnivalEntranceFragment entrance = PkPlayers.openEntrance(this);
        MainActivity activity = (MainActivity) entrance.getActivity();
        waitForView(activity, R.id.tv_confirm, null).performClick(); // the week's ticket welcome
        entrance.getView().findViewById(R.id.ll_rank).performClick();
        CarnivalRankingListFragment ranking = waitForScreen(activity, CarnivalRankingListFragment.class);
        runUntil("no data", () -> dropped[0] && ranking.getView().findViewById(R.id.layout_no_data).isShown());
        ranking.getView().findViewById(R.id.tv_week_rank).performClick();
        runUntil("the week's dates", () -> ranking.getView().findViewById(R.id.tv_rank_list_time).isShown()
                && texts(ranking.getView().findViewById(R.id.tv_rank_list_time)).contains(" ~ "));
    }
}
