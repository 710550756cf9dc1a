package com.cyvorio.en.lesson;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.en.AppTestBase;
import com.cyvorio.en.MainActivity;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.UserItem;
import com.cyvorio.en.modules.main.CourseDirectoryFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.stubserver.ApiServer;
import com.hyena.framework.app.fragment.BaseFragment;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.utils.AppPreferences;

import org.json.JSONObject;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

/** On a phone-sized landscape screen: a registered, logged-in user at Home, lesson days opened the way the map opens them, and a microphone that says what the test wants. */
@Config(qualifiers = "w780dp-h360dp-land")
public abstract class LessonJobsBase extends AppTestBase {

    protected static final String HOST = "https://localhost:" + PORT;
    protected String token;
    protected String mobile;
    protected MainActivity activity;

    /** Registers a user over the API (code, register, privacy, nickname), stores it as the login does, and opens Home. */
    protected MainActivity loggedInAtHome(String mobile) throws Exception {
        this.mobile = mobile;
        call("/mvp/auth/check-mobile", "mobile=" + mobile);
        call("/mvp/auth/verify-mobile-code", "mobile=" + mobile + "&code=" + ApiServer.getVerifyCode(mobile));
        JSONObject reg = call("/mvp/auth/register", "mobile=" + mobile + "&password=secret1");
        token = reg.getJSONObject("data").getString("token");
        call("/mvp/auth/agree-privacy-policy", "mobile=" + mobile + "&token=" + token);
        JSONObject info = call("/mvp/auth/set-user-info", "token=" + token + "&nickName=" + URLEncoder.encode("Mia", "UTF-8"));
        UserItem user = new UserItem();
        user.parse(info);
        user.token = token;
        AppPreferences.setStringValue("user_ifs", user.toJson());
        AppPreferences.setIntValue("user_ivs", 0);
        for (String seen : new String[]{"guide_type_first", "guide_type_second", "guide_type_third"}) {
            AppPreferences.setBoolValue(seen, false); // the home guide was seen on an earlier day
        }
        activity = launch();
        waitForScreen(activity, MainHomeworkFragment.class);
        return activity;
    }

    protected JSONObject call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
        c.setDoOutput(true);
        OutputStream os = c.getOutputStream();
        os.write(form.getBytes("UTF-8"));
        os.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) bo.write(b, 0, n);
        return new JSONObject(bo.toString("UTF-8"));
    }

    /** Sections the user finished earlier, submitted over the API as the app submits them (status 1). */
    protected void finished(int day, int... sections) throws Exception {
        for (int sid : sections) {
            call("/mvp/course/submit-section-question", "token=" + token + "&lessonDay=" + day + "&sectionId=" + sid
                    + "&status=1&answerJson=" + URLEncoder.encode("[{\"questionId\":0,\"ability\":1}]", "UTF-8"));
        }
    }

    /** The common dialog on top with this title; its button 0 (ok) or 1 (cancel) tapped. */
    protected void answerDialog(final String title, int button) throws Exception {
        runUntil("dialog " + title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = top(activity).getView();
                return v != null && v.findViewById(R.id.tv_title) != null
                        && title.equals(((android.widget.TextView) v.findViewById(R.id.tv_title)).getText().toString());
            }
        });
        top(activity).getView().findViewById(button == 0 ? R.id.btn_ok : R.id.btn_cancel).performClick();
    }

    protected String stored(int day, int section) {
        return ApiServer.getSectionAnswers(mobile, day, section);
    }

    /** Waits until the view is shown and enabled, then taps it. */
    protected void tap(final View view) throws Exception {
        runUntil("tappable " + view, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.isShown() && view.isEnabled();
            }
        });
        view.performClick();
    }

    /** A finger pressed on from, moved and released on to, all within the touch host. */
    protected static void drag(View host, View from, View to) {
        float[] a = centre(host, from), b = centre(host, to);
        long t = android.os.SystemClock.uptimeMillis();
        host.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        for (int i = 1; i <= 5; i++) {
            host.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE,
                    a[0] + (b[0] - a[0]) * i / 5, a[1] + (b[1] - a[1]) * i / 5, 0));
        }
        host.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, b[0], b[1], 0));
    }

    /** A finger drawn on the match view from top point i to bottom point j (their places as MatchView lays them out). */
    protected void line(View match, int i, int j) {
        float dp = activity.getResources().getDisplayMetrics().density, w = match.getWidth(), h = match.getHeight();
        float x0 = w / 2 + (i - 1) * 203 * dp, x1 = w / 2 + (j - 1) * 203 * dp, y0 = 10 * dp, y1 = h - 10 * dp;
        long t = android.os.SystemClock.uptimeMillis();
        match.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        match.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        match.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static float[] centre(View host, View v) {
        int[] h = new int[2], p = new int[2];
        host.getLocationInWindow(h);
        v.getLocationInWindow(p);
        return new float[]{p[0] - h[0] + v.getWidth() / 2f, p[1] - h[1] + v.getHeight() / 2f};
    }

    /** The lesson day's directory, opened as the map's node click opens it, once its content is there. */
    protected CourseDirectoryFragment openDay(int day) throws Exception {
        Bundle args = new Bundle();
        args.putString("lesson_day", String.valueOf(day));
        BaseUIFragment<?> fragment = BaseUIFragment.newFragment(activity, CourseDirectoryFragment.class);
        fragment.setArguments(args);
        ((BaseUIFragment<?>) top(activity)).showFragment(fragment);
        final CourseDirectoryFragment dir = waitForScreen(activity, CourseDirectoryFragment.class);
        runUntil("lesson " + day + " ready", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dir.getView().findViewById(R.id.fl_loading).getVisibility() == View.GONE
                        && texts(dir.getView().findViewById(R.id.tv_topic)).startsWith("Lesson");
            }
        });
        return dir;
    }

    protected void click(int id) {
        top(activity).getView().findViewById(id).performClick();
    }

    protected <T extends BaseFragment> T waitFor(Class<T> cls) throws Exception {
        return waitForScreen(activity, cls);
    }

    /** The user taps record on the shown recorder while the microphone hears a tone of the given amplitude. */
    protected void record(int amplitude) throws Exception {
        microphone(amplitude);
        final View widget = shown(top(activity).getView(), R.id.layout_voice_container);
        widget.findViewById(R.id.btn_record).performClick();
        runUntil("recording scored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return widget.findViewById(R.id.layout_recording).getVisibility() != View.VISIBLE
                        && widget.findViewById(R.id.btn_record).isEnabled(); // the score is in
            }
        });
    }

    /** Taps the first-run guide layer laid over the screen (GuideBuilder's mask, the window's top child). */
    protected void dismissGuideLayer() {
        android.view.ViewGroup decor = (android.view.ViewGroup) activity.getWindow().getDecorView();
        decor.getChildAt(decor.getChildCount() - 1).performClick();
    }

    /** The shown view with the given id under root (layouts reuse ids). */
    protected static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = shown(((android.view.ViewGroup) root).getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }
}
