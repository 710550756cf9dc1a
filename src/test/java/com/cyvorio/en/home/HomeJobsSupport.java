package com.cyvorio.en.home;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.en.AppTestBase;
import com.cyvorio.en.MainActivity;
import com.cyvorio.en.R;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.modules.main.MapFragment;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.stubserver.ApiServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the home jobs tests: accounts stored on the server stand-in (its state file, as a
 * server that already knows them keeps it), a login through the app's own LoginService, and finders.
 */
public abstract class HomeJobsSupport extends AppTestBase {

    protected static final String PASSWORD = "secret10";
    /** Progress of a user who finished map 1 (lessons 1, 2, the carnival 3 and the test 4). */
    protected static final String MAP1_DONE = "\"lessons\":{\"1\":{\"sections\":{\"1\":{\"done\":true},\"2\":{\"done\":true},"
            + "\"3\":{\"done\":true},\"4\":{\"done\":true}}},\"2\":{\"sections\":{\"1\":{\"done\":true},\"2\":{\"done\":true},"
            + "\"3\":{\"done\":true}}}},\"pkDays\":{\"3\":true},\"exams\":{\"4\":4}";

    /** One account as the server stores it: mobile 1380000000n, nickname Kiki, 37 coins, plus extra JSON members. */
    protected static String account(int n, boolean bought, boolean agreedPrivacy, String extra) {
        return "\"" + (10000 + n) + "\":{\"userId\":\"" + (10000 + n) + "\",\"mobile\":\"" + mobile(n) + "\",\"password\":\""
                + PASSWORD + "\",\"nickName\":\"Kiki\",\"headPhoto\":\"\",\"sex\":\"\",\"birthday\":\"\",\"coin\":37,\"isBuy\":"
                + bought + ",\"startDate\":\"" + LocalDate.now() + "\",\"logins\":2,\"isAgreePrivacyPolicy\":" + agreedPrivacy
                + (extra.isEmpty() ? "" : "," + extra) + "}";
    }

    protected static String mobile(int n) {
        return "1380000000" + n;
    }

    /** Restarts the server stand-in with these accounts in its state. */
    protected static void serverWith(String... accounts) throws Exception {
        File state = File.createTempFile("t10-state", ".json");
        state.deleteOnExit();
        Files.write(state.toPath(), ("{\"seq\":99,\"users\":{" + String.join(",", accounts) + "}}").getBytes("UTF-8"));
        ApiServer.stop();
        ApiServer.start(PORT, state.getPath());
    }

    /** Logs in with the app's LoginService (what the password screen does), then starts the app: Splash, pack, Home. */
    protected MainActivity launchLoggedIn(int n) throws Exception {
        final LoginService loginService = (LoginService) RuntimeEnvironment.getApplication().getSystemService("login_srv");
        loginService.loginWithCode(mobile(n), PASSWORD, null);
        runUntil("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loginService.isLoggedIn();
            }
        });
        final MainActivity activity = launch();
        runUntil("Home", new Callable<Boolean>() { // on top, or already under the privacy page it opens
            @Override
            public Boolean call() {
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    if (f instanceof MainHomeworkFragment && f.getView() != null) {
                        return true;
                    }
                }
                return false;
            }
        });
        return activity;
    }

    /** Home with its map loaded (the nickname shows). */
    protected MainActivity launchHome(int n) throws Exception {
        final MainActivity activity = launchLoggedIn(n);
        runUntil("map", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nodes(activity) != null && nodes(activity).getChildCount() > 1;
            }
        });
        return activity;
    }

    protected View view(MainActivity activity, int id) {
        return top(activity).getView().findViewById(id);
    }

    protected String text(MainActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** The lesson node list of the map page on show (the pager's current page; its slide runs on drawing frames). */
    protected RecyclerView nodes(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainHomeworkFragment && f.getView() != null) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page instanceof MapFragment && page.getUserVisibleHint() && page.getView() != null) {
                        return (RecyclerView) page.getView().findViewById(R.id.rv_main_homework);
                    }
                }
            }
        }
        return null;
    }

    /** The node of adapter position p of the map on show (0 welcome/previous map, lessons from 1, last = next map). */
    protected View node(MainActivity activity, int position) {
        RecyclerView list = nodes(activity);
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Waits until the node of adapter position p of the map on show is laid out (scrolling to it). */
    protected View waitForNode(final MainActivity activity, final int position) throws Exception {
        runUntil("node " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nodes(activity) != null && node(activity, position) != null;
            }
        });
        return node(activity, position);
    }

    /** Taps a lesson node of the map on show. */
    protected void tapNode(MainActivity activity, int position) throws Exception {
        waitForNode(activity, position).findViewById(R.id.rl_course_content).performClick();
    }

    /** The text of the last toast, whether plain or the app's custom view. */
    protected static String lastToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View v = ShadowToast.getLatestToast().getView();
        TextView custom = v == null ? null : (TextView) v.findViewById(R.id.tv_toast_content);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    protected void waitForToast(final String text) throws Exception {
        runUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(lastToast());
            }
        });
    }
}
