/*
 * Tests the app's own request path against ApiServer, which AppTestBase starts on localhost for
 * each class. Each request goes through DataAcquirer, which parses the response into the bean
 * passed in and returns it. The first test must run its steps in order: login stores the user
 * through LoginService so that later requests carry its token, and the report reflects the
 * submitted section. The error test maps raw result codes to user-facing hints through
 * ErrorManager. Each test registers its own mobile number, since the server persists across tests
 * in the class.
 */
package com.cyvorio.en;

import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineCheckPhoneInfo;
import com.cyvorio.en.beans.OnlineCourseStudyReportInfo;
import com.cyvorio.en.beans.OnlineLoginInfo;
import com.cyvorio.en.beans.OnlineMainCourseIndexInfo;
import com.cyvorio.en.beans.OnlineQuestionReadInfo;
import com.cyvorio.en.beans.OnlineSubmitResultInfo;
import com.cyvorio.en.beans.OnlineVerifyInfo;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.utils.Post;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.cyvorio.stubserver.ApiServer;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.error.ErrorManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's request code (OnlineServices + DataAcquirer + beans) against the server stand-in. */
public class ApiRequestsTest extends AppTestBase {

    /**
     * Returns the same bean instance that was passed in, now filled from the server's reply.
     */
    private static <T extends BaseObject> T get(String url, T bean) {
        return new DataAcquirer<T>().get(url, bean);
    }

    private static <T extends BaseObject> T post(Post post, T bean) {
        return new DataAcquirer<T>().post(post.url, post.params, bean);
    }

    /**
     * Uses the same lookup the app uses to turn a raw result code and a description into its
     * message.
     */
    private static String hint(BaseObject failed) {
        return ErrorManager.getInstance().getErrorHint(failed.getRawResult(), failed.getErrorDescription());
    }

    @Test
    public void registerLogInStudyAndReadTheReport() throws Exception {
        String mobile = "13900000005";
        OnlineCheckPhoneInfo check = get(OnlineServices.getCheckMobileUrl(mobile), new OnlineCheckPhoneInfo());
        // On a fresh server the number is unregistered (status -1); after registration the same
        // check gives 0.
        assertEquals(-1, check.status);
        // The verification code is read from the server directly instead of from an SMS.
        assertTrue(post(OnlineServices.buildVerifyCodePost(mobile, ApiServer.getVerifyCode(mobile)), new OnlineVerifyInfo()).isSuccess);
        OnlineLoginInfo registered = post(OnlineServices.buildRegisterPost(mobile, "secret1"), new OnlineLoginInfo());
        assertTrue(registered.isAvailable());
        assertEquals(0, get(OnlineServices.getCheckMobileUrl(mobile), new OnlineCheckPhoneInfo()).status);

        OnlineLoginInfo login = post(OnlineServices.buildLoginPost(mobile, "secret1"), new OnlineLoginInfo());
        assertTrue(login.isAvailable());
        assertEquals(mobile, login.userItem.mobile);
        // Kept as the app's login keeps it: the later requests carry this token.
        ((LoginService) App.getAppContext().getSystemService("login_srv")).updateUser(login.userItem);

        OnlineMainCourseIndexInfo index = get(OnlineServices.getCourseIndexUrl(0), new OnlineMainCourseIndexInfo());
        assertTrue(index.isAvailable());
        // After login, the first lesson entry on index page 0 is day 1 with status 1.
        assertEquals(1, index.lessonStatusList.get(0).lessonDay);
        assertEquals(1, index.lessonStatusList.get(0).status);

        OnlineQuestionReadInfo read = get(OnlineServices.getCourseSectionQuestionUrl("1", 2), new OnlineQuestionReadInfo());
        assertEquals("cat", read.questions.get(0).word);

        // The read section's submission as ReadQuestionFragment builds it: 3 stars for the first word.
        JSONObject body = OnlineServices.getCommonParams();
        body.put("isVisitor", 0).put("lessonDay", "1").put("sectionId", 2).put("status", 1).put("version", 1);
        body.put("answerJson", new JSONArray().put(new JSONObject().put("questionId", read.questions.get(0).questionId)
                .put("ability", 3).put("sdkScore", 88)));
        // Sends the JSON body as a string instead of the form parameters of a Post.
        OnlineSubmitResultInfo submitted = new DataAcquirer<OnlineSubmitResultInfo>()
                .post(OnlineServices.getSubmitSectionQuestionUrl(), body.toString(), new OnlineSubmitResultInfo());
        assertTrue(submitted.isAvailable());
        // The server echoes the stars submitted (ability 3).
        assertEquals(3, submitted.result);

        OnlineCourseStudyReportInfo report = get(OnlineServices.getCourseStudyReportUrl("1"), new OnlineCourseStudyReportInfo());
        assertEquals("cat", report.wordData.get(0).get("word"));
        assertEquals("3", report.wordData.get(0).get("starCnt"));
        // The second word was never answered, so it reports "0" stars.
        assertEquals("0", report.wordData.get(1).get("starCnt"));
    }

    @Test
    public void errorsComeBackAsTheHintsTheAppShows() throws Exception {
        // A different number from the first test, so registration does not clash on the shared
        // server.
        String mobile = "13900000006";
        get(OnlineServices.getCheckMobileUrl(mobile), new OnlineCheckPhoneInfo());
        post(OnlineServices.buildVerifyCodePost(mobile, ApiServer.getVerifyCode(mobile)), new OnlineVerifyInfo());
        post(OnlineServices.buildRegisterPost(mobile, "secret1"), new OnlineLoginInfo());

        // Registered with one password and logging in with another.
        OnlineLoginInfo wrong = post(OnlineServices.buildLoginPost(mobile, "secret2"), new OnlineLoginInfo());
        assertFalse(wrong.isAvailable());
        assertEquals("手机号或密码错误", hint(wrong));

        // An empty mobile number is rejected with the format hint.
        OnlineCheckPhoneInfo empty = get(OnlineServices.getCheckMobileUrl(""), new OnlineCheckPhoneInfo());
        assertFalse(empty.isAvailable());
        assertEquals("手机号格式不正确", hint(empty));

        // Without a login the server refuses the token, which the app reads as a dead token.
        OnlineMainCourseIndexInfo noToken = get(OnlineServices.getCourseIndexUrl(0), new OnlineMainCourseIndexInfo());
        // This test never calls updateUser, and the server's raw code 20003 is the one
        // ErrorManager turns into the token hint.
        assertEquals("20003", noToken.getRawResult());
        assertEquals("Token错误或失效", hint(noToken));
    }

    @Test
    public void commonQueryStringWithoutLogin() {
        String query = CommonOnlineServices.getCommonQueryString();
        // Without a login the common query carries source and version but no token parameter.
        assertTrue(query, query.startsWith("&source=androidRCStudent&version="));
        assertFalse(query, query.contains("&token="));
    }
}
