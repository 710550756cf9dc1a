package com.cyvorio.en;

import android.widget.TextView;

import com.cyvorio.en.beans.UserItem;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.modules.profile.MineProfileFragment;
import com.cyvorio.stubserver.ApiServer;
import com.hyena.framework.app.fragment.BaseFragment;
import com.hyena.framework.utils.AppPreferences;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Helpers of the profile and settings job tests: a user logged in over the API, the screens reached as the user does. */
abstract class ProfileJobsBase extends AppTestBase {

    /** One form request to the API server stand-in; its JSON answer. */
    static JSONObject api(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://localhost:" + PORT + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.toString().getBytes("UTF-8"));
        }
        return new JSONObject(new String(read(c.getInputStream()), "UTF-8"));
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) bytes.write(b, 0, n);
        in.close();
        return bytes.toByteArray();
    }

    /** Registers a user with a nickname over the API and stores it as the app's login does; returns its token. */
    static String loginUser(String mobile, String password, String nick) throws Exception {
        api("/mvp/auth/check-mobile", "mobile", mobile);
        api("/mvp/auth/verify-mobile-code", "mobile", mobile, "code", ApiServer.getVerifyCode(mobile));
        String token = api("/mvp/auth/register", "mobile", mobile, "password", password).getJSONObject("data").getString("token");
        api("/mvp/auth/agree-privacy-policy", "token", token, "mobile", mobile);
        JSONObject user = api("/mvp/auth/set-user-info", "token", token, "nickName", nick).getJSONObject("data");
        AppPreferences.setStringValue("user_ifs", new UserItem(user.toString()).toJson());
        AppPreferences.setIntValue("user_ivs", 0);
        return token;
    }

    /** The app started, Home shown with the map loaded. */
    MainHomeworkFragment home(MainActivity activity) throws Exception {
        final MainHomeworkFragment home = waitForScreen(activity, MainHomeworkFragment.class);
        runUntil("home header", () -> text(home, R.id.tv_nickname).length() > 0);
        return home;
    }

    /** Home's name tapped: the profile with the server's user info. */
    MineProfileFragment profile(MainActivity activity) throws Exception {
        home(activity).getView().findViewById(R.id.ll_user_name).performClick();
        final MineProfileFragment profile = waitForScreen(activity, MineProfileFragment.class);
        runUntil("profile info", () -> text(profile, R.id.mine_class).length() > 0);
        return profile;
    }

    /** Taps a view of the top screen and waits for a screen of the given class. */
    <T extends BaseFragment> T tap(MainActivity activity, int id, Class<T> next) throws Exception {
        top(activity).getView().findViewById(id).performClick();
        return waitForScreen(activity, next);
    }

    static String text(BaseFragment screen, int id) {
        return texts(screen.getView().findViewById(id)).trim();
    }

    void waitForText(final BaseFragment screen, final int id, final String expected) throws Exception {
        runUntil(expected, () -> text(screen, id).equals(expected));
    }

    static void type(BaseFragment screen, int id, String text) {
        ((TextView) screen.getView().findViewById(id)).setText(text);
    }

    static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
