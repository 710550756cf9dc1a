package com.cyvorio.en;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.question.carnival.CarnivalEntranceFragment;
import com.cyvorio.stubserver.ApiServer;
import com.hyena.framework.utils.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

/** Players of the carnival tests, made over the API stand-in the way the app's own calls make them. */
final class PkPlayers {
    private PkPlayers() {
    }

    /** Calls the API stand-in (POST when a body is given) and returns the whole JSON answer. */
    static JSONObject api(String path, String query, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://localhost:" + AppTestBase.PORT + path + "?" + query).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        return new JSONObject(out.toString("UTF-8"));
    }

    /** Registers a new account and returns the user JSON the server answers (token included). */
    static JSONObject register(String mobile, String nickName) throws Exception {
        api("/mvp/auth/check-mobile", "mobile=" + mobile, null);
        api("/mvp/auth/verify-mobile-code", "mobile=" + mobile + "&code=" + ApiServer.getVerifyCode(mobile), null);
        String token = api("/mvp/auth/register", "mobile=" + mobile + "&password=secret1", null).getJSONObject("data").getString("token");
        api("/mvp/auth/agree-privacy-policy", "token=" + token + "&mobile=" + mobile, null);
        return api("/mvp/auth/set-user-info", "token=" + token + "&nickName=" + URLEncoder.encode(nickName, "UTF-8"), null).getJSONObject("data");
    }

    /** Registers a user who has finished lessons 1 and 2, so the carnival (lesson 3) is open, and stores it as the app's login does. */
    static JSONObject loggedIn(String mobile, String nickName) throws Exception {
        JSONObject user = lessonsDone(register(mobile, nickName));
        AppPreferences.setStringValue("user_ifs", user.toString());
        return user;
    }

    static JSONObject lessonsDone(JSONObject user) throws Exception {
        int[][] sections = {{1, 1}, {1, 2}, {1, 3}, {1, 4}, {2, 1}, {2, 2}, {2, 3}};
        for (int[] s : sections) {
            api("/mvp/course/submit-section-question", q(user) + "&lessonDay=" + s[0] + "&sectionId=" + s[1] + "&status=1", null);
        }
        return user;
    }

    /** Plays a whole oral contest over the API, every word scored sdkScore. */
    static JSONObject playOral(JSONObject user, int sdkScore) throws Exception {
        JSONObject match = api("/mvp/pk/matching-and-get-result", q(user) + "&lessonDay=3&pkType=2", null).getJSONObject("data");
        JSONArray questions = match.getJSONArray("questionList"), answerJson = new JSONArray();
        for (int k = 0; k < questions.length(); k++) {
            answerJson.put(new JSONObject().put("questionId", questions.getJSONObject(k).getString("questionId")).put("sdkScore", sdkScore));
        }
        String body = new JSONObject().put("token", user.getString("token")).put("lessonDay", "3").put("partId", match.getString("partId"))
                .put("pkType", 2).put("answerJson", answerJson).toString();
        return api("/mvp/pk/submit-pk", q(user), body).getJSONObject("data");
    }

    /** Launches the app and opens the carnival from the map's lesson-3 node, as the user does. */
    static CarnivalEntranceFragment openEntrance(AppTestBase test) throws Exception {
        MainActivity activity = test.launch();
        test.waitForScreen(activity, MainHomeworkFragment.class);
        test.waitForView(activity, R.id.rl_course_content, 3).performClick();
        return test.waitForScreen(activity, CarnivalEntranceFragment.class);
    }

    static String q(JSONObject user) throws Exception {
        return "token=" + user.getString("token");
    }

    static JSONObject entrance(JSONObject user) throws Exception {
        return api("/mvp/pk/pk-entrance", q(user) + "&lessonDay=3", null).getJSONObject("data");
    }

    /** Plays a whole word arena over the API: answers[k] true is a right answer to question k, each after waitMs. */
    static JSONObject playArena(JSONObject user, boolean[] answers, int waitMs) throws Exception {
        JSONObject match = api("/mvp/pk/matching-and-get-result", q(user) + "&lessonDay=3&pkType=1", null).getJSONObject("data");
        JSONArray questions = match.getJSONArray("questionList"), answerJson = new JSONArray();
        for (int k = 0; k < questions.length(); k++) {
            JSONObject question = questions.getJSONObject(k);
            String answer = question.getString("answer");
            boolean right = k < answers.length && answers[k];
            for (int o = 0; !right && o < question.getJSONArray("options").length(); o++) {
                String word = question.getJSONArray("options").getJSONObject(o).getString("word");
                if (!word.equals(question.getString("answer"))) answer = word;
            }
            answerJson.put(new JSONObject().put("questionId", question.getString("questionId")).put("waitTime", String.valueOf(waitMs))
                    .put("answer", answer).put("isRight", right ? "1" : "2"));
        }
        String body = new JSONObject().put("token", user.getString("token")).put("lessonDay", "3").put("partId", match.getString("partId"))
                .put("pkType", 1).put("answerJson", answerJson).toString();
        return api("/mvp/pk/submit-pk", q(user), body).getJSONObject("data");
    }

    /** The text view under root showing exactly this text. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static TextView waitForText(AppTestBase test, final MainActivity activity, final String text) throws Exception {
        test.runUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(activity.getWindow().getDecorView(), text) != null;
            }
        });
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Touches a view at (x, y) of its own frame. */
    static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
