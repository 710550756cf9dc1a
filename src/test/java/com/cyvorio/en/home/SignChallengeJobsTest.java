/*
 * Tests the sign-in challenge board opened from Home for three server accounts. Account 1 has no
 * challenge. Account 2's challenge began three days ago with one signed day, and account 3's began
 * six days ago with all seven days signed. Each test launches Home for one account, opens the
 * board through openBoard and checks the button and description texts. Where a click changes the
 * board, the new text is polled for rather than read at once.
 */
package com.cyvorio.en.home;

import android.view.View;

import com.cyvorio.en.MainActivity;
import com.cyvorio.en.R;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.modules.main.dialog.SignDialog;

import org.junit.BeforeClass;
import org.junit.Test;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** C8 sign-in challenge board: join, in progress, failed and retry, success. */
public class SignChallengeJobsTest extends HomeJobsSupport {

    @BeforeClass
    public static void accounts() throws Exception {
        // Start dates are counted back from today, so each challenge has the same age whatever day
        // the tests run.
        serverWith(account(1, false, true, ""),
                account(2, false, true, "\"sign\":{\"status\":2,\"start\":\"" + LocalDate.now().minusDays(3) + "\",\"days\":[1]}"),
                account(3, false, true, "\"sign\":{\"status\":2,\"start\":\"" + LocalDate.now().minusDays(6) + "\",\"days\":[1,2,3,4,5,6,7]}"));
    }

    /**
     * Taps the Home sign entry and returns the SignDialog once it is the screen on top.
     */
    private SignDialog openBoard(MainActivity activity) throws Exception {
        view(activity, R.id.ll_sign).performClick();
        return waitForScreen(activity, SignDialog.class);
    }

    /**
     * The expected text also serves as runUntil's description, so a timeout names the text that
     * never appeared.
     */
    private void waitForText(final MainActivity activity, final int id, final String text) throws Exception {
        runUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    @Test
    public void joiningStartsTheChallenge() throws Exception {
        MainActivity activity = launchHome(1);
        openBoard(activity);
        assertEquals("参加挑战", text(activity, R.id.tv_join));
        assertEquals("本期礼品：Sticker pack", text(activity, R.id.tv_gift_name));
        view(activity, R.id.tv_join).performClick();
        waitForText(activity, R.id.tv_join, "去完成课程");
        assertEquals("今天是挑战第 1 天哦，已经在朋友圈分享签到 0 次", text(activity, R.id.tv_sign_desc));
        // Once joined, the same button leads to the homework screen.
        view(activity, R.id.tv_join).performClick();
        waitForScreen(activity, MainHomeworkFragment.class);
    }

    @Test
    public void failedChallengeCanBeJoinedAgain() throws Exception {
        MainActivity activity = launchHome(2);
        openBoard(activity);
        assertEquals("本次挑战共签到 1 天，未完成挑战。", text(activity, R.id.tv_sign_desc));
        assertEquals("重新参加挑战", text(activity, R.id.tv_join));
        view(activity, R.id.tv_join).performClick();
        waitForText(activity, R.id.tv_sign_desc, "今天是挑战第 1 天哦，已经在朋友圈分享签到 0 次");
    }

    @Test
    public void succeededChallengeShowsItsDays() throws Exception {
        MainActivity activity = launchHome(3);
        openBoard(activity);
        assertEquals("本次挑战共签到 7 天，成功完成挑战。", text(activity, R.id.tv_sign_desc));
        // A finished challenge hides the join button and shows the bottom tip in its place.
        assertEquals(View.GONE, view(activity, R.id.tv_join).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.tv_bottom_tip).getVisibility());
    }
}
