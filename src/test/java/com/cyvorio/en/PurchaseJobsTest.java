/*
 * Exercises buying a course from Home through the payment dialog, the Ping++ activity and payment
 * verification, checking toasts, screens and the server's bought flag. homeToPurchase signs up
 * with signUp and opens the product page once Home shows the unbought calendar label. pay drives
 * the dialog, captures the Ping++ intent, can mark the bill paid on the server, then runs
 * PaymentActivity under Robolectric and hands its result back to MainActivity.
 * PaymentActivity.paid is a static flag that one test sets and unpaid resets after every test. The
 * last two tests cover a buy tap before the products load, and the not-logged-in and visitor
 * paths.
 */
package com.cyvorio.en;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineMainCourseIndexInfo;
import com.cyvorio.en.dialog.base.customizedDialog.PaymentChooseDialog;
import com.cyvorio.en.modules.login.LoginCheckPhoneFragment;
import com.cyvorio.en.modules.login.LoginWelcomeFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.modules.payment.CoursePurchaseFragment;
import com.cyvorio.en.modules.payment.PaySuccessfullyFragment;
import com.cyvorio.en.payment.PaymentFragment;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.utils.Post;
import com.cyvorio.stubserver.ApiServer;
import com.hyena.framework.app.fragment.BaseFragment;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.utils.AppPreferences;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: buying or renewing a course, from Home through the payment dialog, create-bill, Ping++ and pay-verify. */
public class PurchaseJobsTest extends AppTestBase {

    /**
     * The static flag outlives a test in the same JVM, so a test that set it to true would
     * otherwise make the payments of later tests succeed.
     */
    @After
    public void unpaid() {
        PaymentActivity.paid = false;
    }

    /** A user registered (and logged in again once named) through the app's LoginService, who agreed to the privacy policy. */
    static void signUp(AppTestBase test, String mobile) throws Exception {
        // Check-mobile and the verify-code post run first, as in the app's login flow, so the
        // number is verified before LoginService logs it in.
        new DataAcquirer<BaseObject>().get(OnlineServices.getCheckMobileUrl(mobile), new BaseObject());
        Post code = OnlineServices.buildVerifyCodePost(mobile, ApiServer.getVerifyCode(mobile));
        new DataAcquirer<BaseObject>().post(code.url, code.params, new BaseObject());
        final LoginService login = (LoginService) App.getAppContext().getSystemService("login_srv");
        // The test then waits on isLoggedIn rather than the listener, which is passed as null.
        login.loginWithPassword(mobile, "secret1", null);
        test.runUntil("registered", new Callable<Boolean>() {
            public Boolean call() {
                return login.isLoggedIn();
            }
        });
        Post agree = OnlineServices.buildAgreePrivacyPolicyPost(mobile);
        new DataAcquirer<BaseObject>().post(agree.url, agree.params, new BaseObject());
        // The nickname Amy is set here over the API, so the LoginService user still holds the old
        // info until the next login.
        new DataAcquirer<BaseObject>().post(OnlineServices.getSetUserInfoUrl(),
                OnlineServices.buildSetUserInfoBody("Amy", "2016-05-01", "1"), new BaseObject());
        // The second login fetches the user again, and the wait ends once its nickname reads Amy.
        login.loginWithCode(mobile, "secret1", null);
        test.runUntil("nickname", new Callable<Boolean>() {
            public Boolean call() {
                return "Amy".equals(login.getUser().nickName);
            }
        });
    }

    private MainActivity homeToPurchase(String mobile) throws Exception {
        signUp(this, mobile);
        final MainActivity activity = launch();
        final MainHomeworkFragment home = waitForScreen(activity, MainHomeworkFragment.class);
        // The calendar label shows the buy text only after the course index has loaded as
        // unbought; tapping earlier could reach a different screen.
        runUntil("course index", new Callable<Boolean>() {
            public Boolean call() {
                return "购买课程".equals(((TextView) home.getView().findViewById(R.id.tv_calendar)).getText().toString());
            }
        });
        home.getView().findViewById(R.id.iv_calendar).performClick();
        final CoursePurchaseFragment purchase = waitForScreen(activity, CoursePurchaseFragment.class);
        // A visible second product item means the product list has rendered, so a buy tap will
        // act.
        runUntil("products", new Callable<Boolean>() {
            public Boolean call() {
                return purchase.getView().findViewById(R.id.purchase_second_item).getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    /** Unticks the agreement (pay refused), ticks it, pays (WeChat, the default) and hosts the Ping++ screen; returns its charge. */
    private JSONObject pay(final MainActivity activity, boolean providerPaid) throws Exception {
        top(activity).getView().findViewById(R.id.btn_buy).performClick();
        View dialog = waitForScreen(activity, PaymentChooseDialog.class).getView();
        // The dialog uses the full-width yen sign, while the product page text checked elsewhere
        // uses ¥.
        assertTrue(texts(dialog).contains("￥99"));
        // The first tap unticks the agreement, so the pay tap just after it must be refused with a
        // toast.
        dialog.findViewById(R.id.dialog_payment_protocol_selector).performClick();
        dialog.findViewById(R.id.dialog_payment_pay).performClick();
        // 100 ms lets the toast post before it is read.
        runFor(100);
        assertEquals("同意支付协议后才可支付", toast());
        assertTrue(top(activity) instanceof PaymentChooseDialog);
        dialog.findViewById(R.id.dialog_payment_protocol_selector).performClick();
        dialog.findViewById(R.id.dialog_payment_pay).performClick();
        waitForScreen(activity, PaymentFragment.class);
        final ShadowActivity host = shadowOf(activity);
        // The payment page starts Ping++ for a result, and Robolectric records that instead of
        // running it.
        runUntil("Ping++ started", new Callable<Boolean>() {
            public Boolean call() {
                return host.peekNextStartedActivityForResult() != null;
            }
        });
        Intent started = host.getNextStartedActivityForResult().intent;
        // The charge travels as JSON in the intent extra; its id is the bill that markBillPaid
        // marks.
        JSONObject charge = new JSONObject(started.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
        if (providerPaid) {
            // Marking the bill before Ping++ answers lets pay-verify report it as paid.
            ApiServer.markBillPaid(charge.getString("id"));
        }
        // PaymentActivity is built with the captured intent, and its result code and intent are
        // delivered back as if it had finished.
        PaymentActivity ping = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
        host.receiveResult(started, shadowOf(ping).getResultCode(), shadowOf(ping).getResultIntent());
        return charge;
    }

    private boolean bought() {
        // Course index 0 is fetched directly over DataAcquirer, without going through any screen.
        return new DataAcquirer<OnlineMainCourseIndexInfo>().get(OnlineServices.getCourseIndexUrl(0), new OnlineMainCourseIndexInfo()).isBuy;
    }

    private static String toast() {
        return texts(ShadowToast.getLatestToast().getView()).trim();
    }

    @Test
    public void unpaidPaymentLeavesCourseUnbought() throws Exception {
        MainActivity activity = homeToPurchase("13800000016");
        View page = top(activity).getView();
        String shown = texts(page);
        // The page must list all three products with their durations and prices, including the hot
        // one.
        assertTrue(shown, shown.contains("30天") && shown.contains("¥99") && shown.contains("¥129") && shown.contains("90天")
                && shown.contains("hot") && shown.contains("¥259"));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl().endsWith("/media/purchase.html"));
        JSONObject charge = pay(activity, false);
        // WeChat is the default, so the charge channel is "wx".
        assertEquals("wx", charge.getString("channel"));
        runUntil("payment closed", new Callable<Boolean>() {
            public Boolean call() {
                return !(top(activity) instanceof PaymentFragment);
            }
        });
        // The cancel toast proves the unpaid result reached the app, and bought confirms that the
        // server did not record a purchase.
        assertEquals("取消支付", toast());
        assertFalse(bought());
    }

    @Test
    public void paidPaymentBuysCourseAndRenewShows() throws Exception {
        // Set before anything else, so the hosted PaymentActivity reports success.
        PaymentActivity.paid = true;
        final MainActivity activity = homeToPurchase("13800000017");
        pay(activity, true);
        PaySuccessfullyFragment done = waitForScreen(activity, PaySuccessfullyFragment.class);
        String shown = texts(done.getView());
        assertTrue(shown, shown.contains("30 days") && shown.contains("cyvorio_teacher"));
        // The server's own verify answer (not the give-up after three "not paid" retries).
        assertTrue(done.getArguments().getString("payment_result").contains("\"paid\":true"));
        assertTrue(bought());
        // 返回 lands on Home (the payment page is gone), which shows the course as bought and takes the back key.
        done.getView().findViewById(R.id.iv_back).performClick();
        final MainHomeworkFragment home = waitForScreen(activity, MainHomeworkFragment.class);
        runUntil("bought on Home", new Callable<Boolean>() {
            public Boolean call() {
                return "学习日历".equals(((TextView) home.getView().findViewById(R.id.tv_calendar)).getText().toString());
            }
        });
        // The exit toast on the back key shows Home is the top screen and handles the key itself.
        LoginJobsTest.back(activity);
        assertEquals("再按一次后退键退出程序", toast());
        // The product list now offers a renewal.
        home.showFragment(BaseUIFragment.newFragment(activity, CoursePurchaseFragment.class));
        final CoursePurchaseFragment renew = waitForScreen(activity, CoursePurchaseFragment.class);
        runUntil("renew", new Callable<Boolean>() {
            public Boolean call() {
                // Once the course is bought, the buy button reads "续费".
                return "续费".equals(((TextView) renew.getView().findViewById(R.id.btn_buy)).getText().toString());
            }
        });
    }

    @Test
    public void buyTappedBeforeTheProductsLoadDoesNothing() throws Exception {
        signUp(this, "13800000018");
        final MainActivity activity = launch();
        final MainHomeworkFragment home = waitForScreen(activity, MainHomeworkFragment.class);
        runUntil("course index", new Callable<Boolean>() {
            public Boolean call() {
                return "购买课程".equals(((TextView) home.getView().findViewById(R.id.tv_calendar)).getText().toString());
            }
        });
        // While the test holds this lock, products never load, so buy must leave the purchase page
        // on top without opening the payment dialog.
        synchronized (ApiServer.class) { // the server answers nothing until buy is tapped
            home.getView().findViewById(R.id.iv_calendar).performClick();
            waitForScreen(activity, CoursePurchaseFragment.class).getView().findViewById(R.id.btn_buy).performClick();
            // 100 ms gives any wrongly opened dialog time to appear before the check.
            runFor(100);
            assertTrue(top(activity) instanceof CoursePurchaseFragment);
        }
    }

    @Test
    public void failedListClosesAndVisitorIsAskedToLogIn() throws Exception {
        // No signUp here, so the app starts logged out on the welcome screen.
        final MainActivity activity = launch();
        BaseFragment welcome = waitForScreen(activity, LoginWelcomeFragment.class);
        // Nobody logged in: the server refuses the product list.
        welcome.showFragment(BaseUIFragment.newFragment(activity, CoursePurchaseFragment.class));
        // The purchase page opens and then closes back to the welcome screen once the list request
        // fails.
        waitForScreen(activity, CoursePurchaseFragment.class);
        waitForScreen(activity, LoginWelcomeFragment.class);
        assertEquals("最近没有可以购买的课程", toast());
        // A visitor sees the products but is sent to log in.
        AppPreferences.setIntValue("user_ivs", 1);
        welcome.showFragment(BaseUIFragment.newFragment(activity, CoursePurchaseFragment.class));
        final CoursePurchaseFragment purchase = waitForScreen(activity, CoursePurchaseFragment.class);
        runUntil("products", new Callable<Boolean>() {
            public Boolean call() {
                return purchase.getView().findViewById(R.id.purchase_first_item).getVisibility() == View.VISIBLE;
            }
        });
        purchase.getView().findViewById(R.id.btn_buy).performClick();
        runUntil("login prompt", new Callable<Boolean>() {
            public Boolean call() {
                // A new top screen with the login text means the visitor's buy tap was turned into
                // a login prompt.
                return top(activity) != purchase && texts(top(activity).getView()).contains("快去登录吧");
            }
        });
        // Confirming the prompt leads to the phone login screen.
        top(activity).getView().findViewById(R.id.btn_ok).performClick();
        waitForScreen(activity, LoginCheckPhoneFragment.class);
    }
}
