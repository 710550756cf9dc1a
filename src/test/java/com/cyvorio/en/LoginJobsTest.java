/*
 * Drives the login screens inside MainActivity: welcome, phone check, SMS code, password,
 * nickname, visitor, forced logout and the agreement pages. Tests set text and tap views on
 * whichever fragment is on top, then check screens, view states and stored preferences; ApiServer
 * supplies the SMS codes. Accounts can also be made without the UI, through registerOverApi and
 * login, which use the same URL builders as the screens; loggedInAs builds on them to start a test
 * already on Home. start keeps the ActivityController so that restart can destroy the running
 * activity before starting a new one. Some helpers are package-visible, and other tests use back.
 */
package com.cyvorio.en;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineCheckPhoneInfo;
import com.cyvorio.en.beans.OnlineLoginInfo;
import com.cyvorio.en.beans.OnlineVerifyInfo;
import com.cyvorio.en.beans.UserItem;
import com.cyvorio.en.dialog.base.customizedDialog.CommonDialog;
import com.cyvorio.en.modules.WebFragment;
import com.cyvorio.en.modules.login.LoginCheckPhoneFragment;
import com.cyvorio.en.modules.login.LoginPassWordFragment;
import com.cyvorio.en.modules.login.LoginResetPassWordFragment;
import com.cyvorio.en.modules.login.LoginSetPassWordFragment;
import com.cyvorio.en.modules.login.LoginSetUserNameFragment;
import com.cyvorio.en.modules.login.LoginStartFragment;
import com.cyvorio.en.modules.login.LoginVerifyVcodeFragment;
import com.cyvorio.en.modules.login.LoginWelcomeFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.modules.profile.AccountSettingFragment;
import com.cyvorio.en.modules.profile.MineProfileFragment;
import com.cyvorio.en.modules.profile.PrivacyProtoclFragment;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.services.login.LoginServiceImpl;
import com.cyvorio.stubserver.ApiServer;
import com.cyvorio.en.utils.Post;
import com.cyvorio.en.utils.Utils;
import com.hyena.framework.app.fragment.BaseFragment;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Section B (welcome, phone check, log in, register, forgot password, visitor, nickname, re-login) and K. */
public class LoginJobsTest extends AppTestBase {

    /** B1, B2, B4, B7 and a restart: a new user registers with the SMS code and stays logged in. */
    @Test
    public void newUserRegistersWithCodeAndStaysLoggedInAcrossRestart() throws Exception {
        MainActivity activity = toPhoneCheck(start());
        // With 8 digits, Next stays disabled.
        type(activity, R.id.ed_phone, "13800000");
        assertFalse("8 digits: Next stays off", view(activity, R.id.tv_next).isEnabled());
        // The field now holds 11 digits, so Next is enabled and click's check passes, but a number
        // starting with 2 fails the format check once tapped.
        type(activity, R.id.ed_phone, "23800000001");
        click(activity, R.id.tv_next);
        assertEquals(View.VISIBLE, view(activity, R.id.tv_num_format).getVisibility());
        assertTrue(texts(top(activity).getView()).contains("手机号码格式不正确"));

        type(activity, R.id.ed_phone, "13800000001");
        click(activity, R.id.tv_next);
        // Not agreed yet: the privacy page comes first; agreeing closes it and the phone check goes on.
        waitFor(activity, PrivacyProtoclFragment.class);
        click(activity, R.id.tv_agree);
        waitFor(activity, LoginVerifyVcodeFragment.class);
        // wrongCode always returns a code that differs from the one the server sent for this
        // number.
        type(activity, R.id.et_vcode, wrongCode("13800000001"));
        click(activity, R.id.tv_next);
        waitForVisible(activity, R.id.tv_vcode_wrong);
        type(activity, R.id.et_vcode, ApiServer.getVerifyCode("13800000001"));
        click(activity, R.id.tv_next);

        waitFor(activity, LoginSetPassWordFragment.class);
        // Three characters fall below the 6 to 18 range: the hint shows and Log in stays disabled.
        type(activity, R.id.et_pass_word, "abc");
        assertTrue(texts(top(activity).getView()).contains("密码应为6~18位有效数字或字符，请重新输入"));
        assertFalse(view(activity, R.id.tv_login).isEnabled());
        type(activity, R.id.et_pass_word, "abc123");
        type(activity, R.id.et_pass_word_again, "abc123");
        click(activity, R.id.tv_login);

        // Home opens; with no nickname yet it puts the nickname page on top (B7), and once the course
        // index tells the privacy policy is not yet agreed, the privacy page whose agree is recorded.
        agreePrivacyOnHome(activity);
        // Home stays in the stack under the nickname page.
        assertTrue(stack(activity).contains("MainHomeworkFragment"));
        click(activity, R.id.user_name_random);
        runUntil("a random name", textIsNotEmpty(activity, R.id.user_name_edit));
        String first = text(activity, R.id.user_name_edit);
        click(activity, R.id.user_name_random);
        // Two taps on random must give two different names.
        assertNotEquals("each tap takes the next name", first, text(activity, R.id.user_name_edit));
        type(activity, R.id.user_name_edit, "Tom");
        click(activity, R.id.login_username_confirm);
        waitFor(activity, LoginStartFragment.class);
        assertTrue(texts(top(activity).getView()).contains("Tom"));

        // Restart: the user read back from the preferences by a fresh service, and Home again.
        LoginService fresh = new LoginServiceImpl();
        // A new LoginServiceImpl has no state of its own in memory, so the mobile and nickname it
        // returns must come from what was stored.
        assertEquals("13800000001", fresh.getUser().mobile);
        assertEquals("Tom", fresh.getUser().nickName);
        // On restart the app goes straight to Home with no login screens, and the nickname is
        // polled because Home fills it in after it opens.
        MainActivity again = restart();
        waitFor(again, MainHomeworkFragment.class);
        runUntil("the nickname on Home", textIs(again, R.id.tv_nickname, "Tom"));
    }

    /** B3 and logout: log out from the account page, then log in with phone + password (a wrong one first). */
    @Test
    public void logsOutAndLogsInAgainWithPassword() throws Exception {
        MainActivity activity = loggedInAs("13800000002", "secret2");
        runUntil("Home filled", textIs(activity, R.id.tv_nickname, "Ann"));
        click(activity, R.id.ll_user_name);
        waitFor(activity, MineProfileFragment.class);
        runUntil("profile info", textIsNotEmpty(activity, R.id.mine_class)); // the user's info is in before the account page
        click(activity, R.id.mine_account_container);
        waitFor(activity, AccountSettingFragment.class);
        click(activity, R.id.account_logout);
        waitFor(activity, LoginWelcomeFragment.class);
        // Logging out leaves the "user_ifs" preference empty.
        assertEquals("", AppPreferences.getStringValue("user_ifs"));

        toPhoneCheck(activity);
        type(activity, R.id.ed_phone, "13800000002");
        click(activity, R.id.tv_next);
        // The privacy page may or may not come up here, so the helper handles both cases.
        passPrivacyIfAsked(activity);
        waitFor(activity, LoginPassWordFragment.class);
        type(activity, R.id.et_pass_word, "wrong12");
        click(activity, R.id.tv_login);
        waitForVisible(activity, R.id.tv_password_wrong);
        assertTrue(texts(top(activity).getView()).contains("密码错误"));
        type(activity, R.id.et_pass_word, "secret2");
        click(activity, R.id.tv_login);
        waitFor(activity, MainHomeworkFragment.class);
        assertEquals("13800000002", service(activity).getUser().mobile);
        assertEquals(0, AppPreferences.getIntValue("user_ivs", -1));
    }

    /** The profile's reply comes in after logout: it still fills the page, with no user left to update. */
    @Test
    public void profileReplyAfterLogoutFillsThePage() throws Exception {
        MainActivity activity = loggedInAs("13800000006", "secret6");
        click(activity, R.id.ll_user_name);
        MineProfileFragment profile = waitFor(activity, MineProfileFragment.class);
        runUntil("profile info", textIsNotEmpty(activity, R.id.mine_class));
        // The user is cleared first, so the reply below arrives with no user left.
        service(activity).clearUser();
        UserItem late = new UserItem();
        late.grade = "二年级";
        // onGet is called by hand with a bean whose grade is set, as a late reply would be
        // delivered.
        profile.onGet(1, 2, late);
        assertEquals("二年级", text(activity, R.id.mine_class));
    }

    /** B5: forgot password: the code is sent at once, the new password replaces the old one, then Home. */
    @Test
    public void forgotPasswordResetsItAndLogsIn() throws Exception {
        // The account exists beforehand, so the phone check leads to the password page and not to
        // registration.
        registerOverApi("13800000003", "oldpass1");
        MainActivity activity = toPhoneCheck(start());
        type(activity, R.id.ed_phone, "13800000003");
        click(activity, R.id.tv_next);
        passPrivacyIfAsked(activity);
        waitFor(activity, LoginPassWordFragment.class);
        click(activity, R.id.tv_forget);
        waitFor(activity, LoginVerifyVcodeFragment.class);
        // The code is sent without any tap, so the test polls ApiServer until it holds a code for
        // this number.
        runUntil("the code sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApiServer.getVerifyCode("13800000003") != null;
            }
        });
        type(activity, R.id.et_vcode, ApiServer.getVerifyCode("13800000003"));
        click(activity, R.id.tv_next);
        waitFor(activity, LoginResetPassWordFragment.class);
        type(activity, R.id.et_pass_word, "newpass1");
        type(activity, R.id.et_pass_word_again, "newpass1");
        click(activity, R.id.tv_login);
        // Only checks that Home is somewhere in the stack, not that it is on top.
        runUntil("Home", inStack(activity, "MainHomeworkFragment"));
        assertEquals("13800000003", service(activity).getUser().mobile);
        // After the reset, only the new password logs in.
        assertFalse(login("13800000003", "oldpass1").isAvailable());
        assertTrue(login("13800000003", "newpass1").isAvailable());
    }

    /** B6 and B9: a visitor reaches Home, is asked to log in at the calendar, and gets the phone page with a back arrow. */
    @Test
    public void visitorUsesHomeThenIsAskedToLogIn() throws Exception {
        MainActivity activity = toPhoneCheck(start());
        click(activity, R.id.tv_visitor);
        waitFor(activity, LoginSetUserNameFragment.class);
        // Choosing visitor sets the login type to 1.
        assertEquals(1, Utils.getLoginType());
        type(activity, R.id.user_name_edit, "Kid");
        click(activity, R.id.login_username_confirm);
        waitFor(activity, LoginStartFragment.class);
        click(activity, R.id.anim_play_origin);
        waitFor(activity, MainHomeworkFragment.class);
        // "购买课程" on the calendar label means Home has received the course index.
        runUntil("the course index", textIs(activity, R.id.tv_calendar, "购买课程"));
        click(activity, R.id.iv_calendar);
        // A visitor who taps the calendar gets a dialog asking them to log in; its OK button opens
        // the phone check with a back arrow and without the visitor option.
        waitFor(activity, CommonDialog.class);
        assertTrue(texts(top(activity).getView()).contains("快去登录吧"));
        click(activity, R.id.btn_ok);
        waitFor(activity, LoginCheckPhoneFragment.class);
        assertEquals(View.VISIBLE, view(activity, R.id.iv_back).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.tv_visitor).getVisibility());
    }

    /** B8: a stored user whose token the server refuses (20003) is sent back to the welcome page and forgotten. */
    @Test
    public void refusedTokenForcesLoginAgain() throws Exception {
        // The user is stored through the app's own login service before the app starts, as if from
        // an earlier session.
        UserItem user = new UserItem();
        user.mobile = "13800000009";
        user.nickName = "Ann";
        user.token = "expired";
        ((LoginService) RuntimeEnvironment.getApplication().getSystemService("login_srv")).updateUser(user);
        MainActivity activity = start();
        // Only Home's forced logout clears the stored user on the way to the welcome page.
        waitFor(activity, LoginWelcomeFragment.class);
        assertEquals("", AppPreferences.getStringValue("user_ifs"));
        assertFalse(service(activity).isLoggedIn());
    }

    /** K: the service agreement opens in WebFragment, the privacy policy in its own page, each loading the URL the code names. */
    @Test
    public void agreementAndPrivacyPagesOpen() throws Exception {
        MainActivity activity = toPhoneCheck(start());
        click(activity, R.id.tv_user_agreement);
        WebFragment web = waitFor(activity, WebFragment.class);
        assertEquals("https://www.eduapp.example/service-protocl.html?token=", shadowOf(find(web.getView(), WebView.class)).getLastLoadedUrl());
        // The first back only warns and keeps the web page on top; the second back returns to the
        // phone check.
        back(activity);
        assertTrue("one back only warns", top(activity) instanceof WebFragment);
        back(activity);
        waitFor(activity, LoginCheckPhoneFragment.class);
        click(activity, R.id.tv_user_secretment);
        waitFor(activity, PrivacyProtoclFragment.class);
        // Opened from the phone check, the privacy page hides its agree bar.
        assertEquals(View.GONE, view(activity, R.id.fl_agree).getVisibility());
        assertEquals("https://docs.example/english/privacy-protocl-android.html",
                shadowOf((WebView) view(activity, R.id.wv_view)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ helpers

    /** Registers over the API with the app's own URL builders, as the phone, code and password screens do. */
    private static void registerOverApi(String mobile, String password) {
        // Runs the phone check, the code check and registration in the order the screens do, and
        // asserts that registration succeeded.
        new DataAcquirer<OnlineCheckPhoneInfo>().get(OnlineServices.getCheckMobileUrl(mobile), new OnlineCheckPhoneInfo());
        Post verify = OnlineServices.buildVerifyCodePost(mobile, ApiServer.getVerifyCode(mobile));
        new DataAcquirer<OnlineVerifyInfo>().post(verify.url, verify.params, new OnlineVerifyInfo());
        Post register = OnlineServices.buildRegisterPost(mobile, password);
        assertTrue(new DataAcquirer<OnlineLoginInfo>().post(register.url, register.params, new OnlineLoginInfo()).isAvailable());
    }

    private static OnlineLoginInfo login(String mobile, String password) {
        // Returns the login bean whether the login succeeded or not; callers check isAvailable.
        Post post = OnlineServices.buildLoginPost(mobile, password);
        return new DataAcquirer<OnlineLoginInfo>().post(post.url, post.params, new OnlineLoginInfo());
    }

    static void back(MainActivity activity) {
        // Sends only the key-down event, straight to the activity's onKeyDown.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * A depth-first search that returns the first view of the class found in pre-order, or null if
     * there is none.
     */
    private static <V extends View> V find(View view, Class<V> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Callable<Boolean> inStack(final MainActivity activity, final String screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stack(activity).contains(screen);
            }
        };
    }

    /**
     * Registers over the API, stores the user as the app's login does and names it as the nickname page does;
     * then starts the app, agrees to the privacy policy Home asks for, and returns on Home.
     */
    private MainActivity loggedInAs(String mobile, String password) throws Exception {
        // Makes the account over the API, stores the logged-in user and sets "user_ivs" to 0. It
        // then stores the user returned after the nickname "Ann" is set, before the activity
        // starts.
        registerOverApi(mobile, password);
        LoginService loginService = (LoginService) RuntimeEnvironment.getApplication().getSystemService("login_srv");
        loginService.updateUser(login(mobile, password).userItem);
        AppPreferences.setIntValue("user_ivs", 0);
        loginService.updateUser(new DataAcquirer<UserItem>().post(OnlineServices.getSetUserInfoUrl(),
                OnlineServices.buildSetUserInfoBody("Ann", "", ""), new UserItem()));
        MainActivity activity = start();
        // Home asks for the privacy agreement first; agreeing leads on to Home.
        waitFor(activity, PrivacyProtoclFragment.class);
        click(activity, R.id.tv_agree);
        waitFor(activity, MainHomeworkFragment.class);
        return activity;
    }

    /**
     * Null until start has run; restart needs it to be set.
     */
    private ActivityController<MainActivity> running;

    /** MainActivity built and resumed as the host does it, kept so a restart can close it first. */
    private MainActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible.
        running = Robolectric.buildActivity(MainActivity.class).setup();
        return running.get();
    }

    /** The host closes the activity and starts it again. */
    private MainActivity restart() {
        // The old activity is paused, stopped and destroyed in turn before the new one is built.
        running.pause().stop().destroy();
        return start();
    }

    private MainActivity toPhoneCheck(MainActivity activity) throws Exception {
        waitFor(activity, LoginWelcomeFragment.class);
        click(activity, R.id.tv_start);
        waitFor(activity, LoginCheckPhoneFragment.class);
        return activity;
    }

    private void passPrivacyIfAsked(final MainActivity activity) throws Exception {
        runUntil("privacy or next step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the phone check has left the top and the new top screen has a view,
                // then agrees only if that screen is the privacy page.
                return !(top(activity) instanceof LoginCheckPhoneFragment) && top(activity).getView() != null;
            }
        });
        if (top(activity) instanceof PrivacyProtoclFragment) {
            click(activity, R.id.tv_agree);
        }
    }

    private void agreePrivacyOnHome(MainActivity activity) throws Exception {
        waitFor(activity, PrivacyProtoclFragment.class);
        click(activity, R.id.tv_agree);
        waitFor(activity, LoginSetUserNameFragment.class);
    }

    /** waitForScreen, telling the screens on the stack when it times out. */
    <T extends BaseFragment> T waitFor(MainActivity activity, Class<T> cls) throws Exception {
        try {
            return waitForScreen(activity, cls);
        } catch (AssertionError e) {
            // Adds the names of the fragments on the stack to the timeout message.
            throw new AssertionError(e.getMessage() + "; on screen: " + stack(activity));
        }
    }

    private static String wrongCode(String mobile) {
        String code = ApiServer.getVerifyCode(mobile);
        // Needs a code to have been sent already; if the server's code is "1111" this returns
        // "2222", and otherwise "1111".
        return code.equals("1111") ? "2222" : "1111";
    }

    private static LoginService service(MainActivity activity) {
        return (LoginService) activity.getSystemService("login_srv");
    }

    /**
     * Lists the fragments' simple class names in the manager's order, each followed by a space;
     * callers match with contains, so one name inside another would also match.
     */
    private static String stack(MainActivity activity) {
        StringBuilder sb = new StringBuilder();
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            sb.append(f.getClass().getSimpleName()).append(' ');
        }
        return sb.toString();
    }

    static View view(MainActivity activity, int id) {
        // Looks up the id only inside the top fragment's view, so an id that several screens share
        // resolves to the one on top, and the result is null if the top screen lacks it.
        return top(activity).getView().findViewById(id);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * Sets the text directly with no key events; TextWatchers still fire on setText, and the
     * screens' checks react to it.
     */
    static void type(MainActivity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    static void click(MainActivity activity, int id) {
        View v = view(activity, id);
        // Fails the test when the view is disabled or hidden, where performClick alone would pass
        // unnoticed.
        assertTrue("tappable: " + activity.getResources().getResourceEntryName(id), v.isEnabled() && v.isShown());
        v.performClick();
    }

    private void waitForVisible(final MainActivity activity, final int id) throws Exception {
        runUntil(activity.getResources().getResourceEntryName(id), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks the visibility of the view itself, not of its parents.
                return view(activity, id).getVisibility() == View.VISIBLE;
            }
        });
    }

    private static Callable<Boolean> textIsNotEmpty(final MainActivity activity, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, id).length() > 0;
            }
        };
    }

    private static Callable<Boolean> textIs(final MainActivity activity, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BaseFragment f = top(activity);
                // The null checks let this condition be polled while screens are still changing,
                // without throwing.
                return f.getView() != null && f.getView().findViewById(id) != null && text.equals(text(activity, id));
            }
        };
    }
}
