/*
 * Shared base for the dubbing tests. It creates accounts through HTTP calls to the local ApiServer
 * and marks lessons before a chosen day as done. openShow then stores one account the way login
 * does, launches the app and opens that lesson's show section from the map, and record drives one
 * sentence row until it is scored. openShow sets the shared activity field, so it must run before
 * record or any check that uses activity.
 */
package com.cyvorio.en.dubbing;

import android.view.View;
import android.widget.ListView;

import com.cyvorio.en.AppTestBase;
import com.cyvorio.en.MainActivity;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.ShowQuestionInfo;
import com.cyvorio.en.modules.dubbing.view.DubbingRecordView;
import com.cyvorio.en.modules.main.CourseDirectoryFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.stubserver.ApiServer;
import com.hyena.framework.utils.AppPreferences;


import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** Users of the dubbing tests made over the API stand-in, the lesson opened from the map, and a microphone that hears a tone. */
public abstract class DubbingJobs extends AppTestBase {

    /**
     * Null until openShow assigns it, and reassigned by each openShow call.
     */
    protected MainActivity activity;

    /** GET on the API stand-in; returns the whole JSON answer. */
    protected static JSONObject api(String path, String query) throws Exception {
        // The query is appended as given after "?", so callers join their pairs with "&" and use
        // only values that need no escaping.
        HttpURLConnection c = (HttpURLConnection) new URL("https://localhost:" + PORT + path + "?" + query).openConnection();
        return new JSONObject(new String(read(c.getInputStream()), "UTF-8"));
    }

    /** POST of a JSON body on the API stand-in, the way the app's DataAcquirer posts. */
    protected static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://localhost:" + PORT + path).openConnection();
        // Enabling output and writing the body turns the request into a POST. The request is sent
        // when getInputStream is called, so the write must come first.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new JSONObject(new String(read(c.getInputStream()), "UTF-8"));
    }

    protected static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // read on a non-empty buffer blocks until it returns at least one byte or -1 at end of
        // stream, so the loop ends only when the body is fully read.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** Registers an account whose lessons before lessonDay are done (sections, carnival, test); returns its token. */
    protected static String user(String mobile, int lessonDay) throws Exception {
        // The steps follow the app's sign-up order: check the number, verify it with the code
        // taken straight from ApiServer, register, agree to the policy and set a nickname.
        api("/mvp/auth/check-mobile", "mobile=" + mobile);
        api("/mvp/auth/verify-mobile-code", "mobile=" + mobile + "&code=" + ApiServer.getVerifyCode(mobile));
        // t keeps the "token=" prefix so it can lead every later query. The nickname below uses
        // the digits from index 9, so "13800001401" gives "Mia01".
        String t = "token=" + api("/mvp/auth/register", "mobile=" + mobile + "&password=secret1").getJSONObject("data").getString("token");
        api("/mvp/auth/agree-privacy-policy", t + "&mobile=" + mobile);
        api("/mvp/auth/set-user-info", t + "&nickName=Mia" + mobile.substring(9));
        // Each pair is {lessonDay, sectionId}; the {3, 0} entry stands for day 3's PK and exam
        // instead of a numbered section.
        int[][] sections = {{1, 1}, {1, 2}, {1, 3}, {1, 4}, {2, 1}, {2, 2}, {2, 3}, {3, 0}, {5, 1}, {5, 2}, {5, 3}, {5, 4}, {6, 1}, {6, 2}, {6, 3}};
        for (int[] s : sections) {
            if (s[0] == 3 && lessonDay > 3) {
                // Matching returns the partId that submit-pk needs, so the two calls must run in
                // this order.
                String partId = api("/mvp/pk/matching-and-get-result", t + "&lessonDay=3&pkType=1").getJSONObject("data").getString("partId");
                api("/mvp/pk/submit-pk", t + "&partId=" + partId);
                api("/mvp/course/submit-exam-course", t + "&lessonDay=4&abilityCnt=0");
            } else if (s[0] < lessonDay || s[0] == lessonDay && s[1] < 4) {
                api("/mvp/course/submit-section-question", t + "&lessonDay=" + s[0] + "&sectionId=" + s[1] + "&status=1");
            }
        }
        // Removes the six characters of "token=", which leaves the bare token.
        return t.substring(6);
    }

    /** Stores the account as the app's login does, starts the app, taps the lesson's node on the map and then its show section. */
    protected void openShow(String mobile, final int lessonDay, int mapPosition) throws Exception {
        String token = user(mobile, lessonDay);
        // The stored user is the data object from get-user-info, which still holds the token that
        // later tests read back.
        AppPreferences.setStringValue("user_ifs", api("/mvp/auth/get-user-info", "token=" + token).getJSONObject("data").toString());
        AppPreferences.setIntValue("user_ivs", 0);
        activity = launch();
        // The home screen must be up before the map node is searched for; mapPosition is passed to
        // waitForView to pick the lesson's node.
        waitForScreen(activity, MainHomeworkFragment.class);
        waitForView(activity, R.id.rl_course_content, mapPosition).performClick();
        final CourseDirectoryFragment dir = waitForScreen(activity, CourseDirectoryFragment.class);
        runUntil("lesson ready", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the loader to hide and for "Lesson<day>:" to appear makes sure the
                // chosen lesson's directory, not an earlier one, is loaded before show is tapped.
                return dir.getView().findViewById(R.id.fl_loading).getVisibility() == View.GONE && texts(dir.getView()).contains("Lesson" + lessonDay + ":");
            }
        });
        dir.getView().findViewById(R.id.layout_show).performClick();
    }

    /** Records the list's current sentence: taps its record button and waits until the sentence holds its scored recording. */
    protected DubbingRecordView record(final ListView list, final int position) throws Exception {
        runUntil("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = list.getChildAt(0);
                // The wanted row must be the first child, sit flush at the top and have its record
                // button enabled, so getChildAt(0) below is that sentence's row.
                return list.getFirstVisiblePosition() == position && row instanceof DubbingRecordView && row.getTop() == 0
                        && row.findViewById(R.id.btn_record).isEnabled();
            }
        });
        final DubbingRecordView row = (DubbingRecordView) list.getChildAt(0);
        final View button = row.findViewById(R.id.btn_record);
        button.performClick();
        runUntil("recording of row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The record button hiding proves the click started a recording before the test
                // waits for its result.
                return button.getVisibility() != View.VISIBLE;
            }
        });
        runUntil("score of row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Completion needs both a subtitle on the list item and the button showing again,
                // so a half-finished scoring does not pass.
                return ((ShowQuestionInfo) list.getItemAtPosition(position)).subtitle != null && button.getVisibility() == View.VISIBLE;
            }
        });
        return row;
    }
}
