package com.cyvorio.en;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.en.question.carnival.CarnivalEntranceFragment;
import com.cyvorio.en.question.carnival.OralContestFragment;
import com.cyvorio.stubserver.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OralContestJobsTest extends AppTestBase {

    private static final int RATE = 16000;

    /**
     * F4, F5: Tom (the week's ticket, 150 coins) speaks each of the 4 words after the countdown and the ding, scored by
     * the evaluation from the microphone, beats Amy's stored 60s on every word (bars 8:0), wins; the result offers a
     * ticket for 150 coins, and buying it starts a new contest in a fresh screen.
     */
    @Test
    public void speakWordsWinAndBuyTicketToPlayAgain() throws Exception {
        PkPlayers.playOral(PkPlayers.lessonsDone(PkPlayers.register("13800000004", "Amy")), 60);
        JSONObject tom = PkPlayers.loggedIn("13800000005", "Tom");
        ApiServer.setCoinsForTest("13800000005", 150);
        // The child, who says the word (a 1 s tone) as soon as the ding has played, then keeps quiet.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long n;

            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2, n++) {
                    short v = (short) (n < RATE ? 8000 * Math.sin(2 * Math.PI * 440 * n / RATE) : 0);
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    Thread.sleep(size / 32); // a real microphone delivers 32 bytes per ms at 16 kHz
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });

        CarnivalEntranceFragment entrance = PkPlayers.openEntrance(this);
        MainActivity activity = (MainActivity) entrance.getActivity();
        View root = activity.getWindow().getDecorView();
        waitForView(activity, R.id.tv_confirm, null).performClick(); // the ticket welcome
        entrance.getView().findViewById(R.id.view_oral_arena).performClick();
        final OralContestFragment contest = waitForScreen(activity, OralContestFragment.class);
        PkPlayers.waitForText(this, activity, "Amy");
        final TextView mine = (TextView) contest.getView().findViewById(R.id.tv_right_score);
        for (int k = 1; k <= 4; k++) {
            final String score = String.valueOf(4 + k);
            runUntil("word " + k + " scored", () -> score.equals(mine.getText().toString()));
        }
        View confirm = waitForView(activity, R.id.layout_confirm, null);
        String result = texts(root);
        assertTrue(result, result.contains("Tom\n血量\n8\n") && result.contains("Amy\n血量\n0\n") && result.contains("+10\n+5\n"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_result_win).getVisibility());
        assertEquals(155, PkPlayers.entrance(tom).getInt("coin"));

        confirm.performClick();
        PkPlayers.waitForText(this, activity, "兑换").performClick();
        runUntil("a new contest", () -> top(activity) instanceof OralContestFragment && top(activity) != contest && top(activity).getView() != null);
        runUntil("the bought ticket spent on the new match", () -> PkPlayers.entrance(tom).getInt("pkTicket") == 0);
        JSONObject after = PkPlayers.entrance(tom);
        assertEquals(5, after.getInt("coin"));
        assertEquals("10", after.getString("pkIntegral"));
    }
}
