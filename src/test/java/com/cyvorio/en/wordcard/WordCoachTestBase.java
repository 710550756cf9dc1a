/*
 * Sets up word-card tests with a user created directly against the stub API server. launchLoggedIn
 * registers and configures the account over HTTPS through api, then gives the returned user JSON
 * to the app's login service. It then launches the app and waits for Home to show the nickname.
 * openBag opens the bag from that Home screen and grid reaches the card grid inside it, so tests
 * call launchLoggedIn first, then openBag, then grid.
 */
package com.cyvorio.en.wordcard;

import android.widget.GridView;
import android.widget.TextView;

import com.cyvorio.en.AppTestBase;
import com.cyvorio.en.MainActivity;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.UserItem;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.modules.main.WordCardFragment;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.stubserver.ApiServer;
import com.hyena.framework.utils.BaseApp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

/** A registered, named user logged in the way the app stores a login. */
abstract class WordCoachTestBase extends AppTestBase {

    /**
     * Registers mobile over the API (SMS code, password, nickname, privacy agreed, the given lesson days
     * finished section by section), stores the login as the app does and starts the app on Home.
     */
    MainActivity launchLoggedIn(String mobile, int... finishedDays) throws Exception {
        // The calls follow the server's sign-up order: mobile check, SMS code read straight from
        // the stub server, registration, then privacy consent. The token from register authorises
        // each later call.
        api("GET", "/mvp/auth/check-mobile?mobile=" + mobile, null);
        api("POST", "/mvp/auth/verify-mobile-code", "mobile=" + mobile + "&code=" + ApiServer.getVerifyCode(mobile));
        String token = api("POST", "/mvp/auth/register", "mobile=" + mobile + "&password=abc123").getJSONObject("data").getString("token");
        api("POST", "/mvp/auth/agree-privacy-policy", "token=" + token + "&mobile=" + mobile);
        // Each finished day submits sections 1 to 4 with status 1; with no days given, nothing is
        // submitted.
        for (int day : finishedDays) {
            for (int section = 1; section <= 4; section++) {
                api("POST", "/mvp/course/submit-section-question", "token=" + token + "&lessonDay=" + day + "&sectionId=" + section + "&status=1");
            }
        }
        // The nickname is URL-encoded because the form body is written unchanged, and the data
        // object in the response is what the login service is given.
        JSONObject user = api("POST", "/mvp/auth/set-user-info", "token=" + token + "&nickName=" + URLEncoder.encode("Tom", "UTF-8")).getJSONObject("data");
        ((LoginService) BaseApp.getAppContext().getSystemService("login_srv")).updateUser(new UserItem(user.toString()));
        // The app starts only after the login is stored, so it opens already logged in.
        final MainActivity activity = launch();
        final MainHomeworkFragment home = waitForScreen(activity, MainHomeworkFragment.class);
        // Waiting for the nickname shows that Home has loaded the stored user, not merely been
        // created.
        runUntil("the map", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Tom".equals(((TextView) home.getView().findViewById(R.id.tv_nickname)).getText().toString());
            }
        });
        return activity;
    }

    /** Taps the bag on Home and waits until the server's cards are shown. */
    WordCardFragment openBag(final MainActivity activity) throws Exception {
        top(activity).getView().findViewById(R.id.iv_word_card).performClick();
        final WordCardFragment bag = waitForScreen(activity, WordCardFragment.class);
        runUntil("cards", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null grid or no children means the bag has not yet laid out the server's
                // cards.
                return grid(bag) != null && grid(bag).getChildCount() > 0;
            }
        });
        return bag;
    }

    /** The card grid of the bag's current page. */
    static GridView grid(WordCardFragment bag) {
        return (GridView) bag.getView().findViewById(R.id.viewpager).findViewById(R.id.gridView);
    }

    private static JSONObject api(String method, String path, String form) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://localhost:" + PORT + path).openConnection();
        c.setRequestMethod(method);
        // A null form sends no request body, as in the GET mobile check.
        if (form != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        // getInputStream throws on an HTTP error status, so a failed API call fails the test.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Copies the body in 4 KB chunks until read signals the end of the stream.
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        // The whole response body must decode, as UTF-8, to a single JSON object.
        return new JSONObject(buf.toString("UTF-8"));
    }
}
