/*
 * Builds the request URLs, POST objects and JSON bodies that the app sends to its backend,
 * covering auth, course, PK, recommend, activity, product, version and upload endpoints. Most URL
 * methods join a host from getBaseUrl(App.debugMode), an endpoint path, and the shared query
 * string from getCommonParams2, then add endpoint-specific parameters. The encrypted builders
 * share one envelope: an AES key and IV encrypt the request JSON, an RSA public key encrypts the
 * key/IV pair, and computeSignature's MD5 is AES-encrypted as well. No state is kept here; values
 * come from App, Utils, DeviceHelper, Build and inherited helpers on each call.
 */
package com.cyvorio.en.base.utils;

import android.os.Build;
import android.text.TextUtils;

import com.hyena.framework.bean.KeyValuePair;
import com.hyena.framework.security.Base64;
import com.hyena.framework.security.MD5Util;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.VersionUtils;
import com.cyvorio.en.App;
import com.cyvorio.en.base.bean.OnlineUploadQiniuInfo;
import com.cyvorio.en.utils.Post;
import com.cyvorio.en.utils.RSAUtils;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.rc.commons.xutils.AESUtils;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.mob.tools.utils.DeviceHelper;

import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers such as getBaseUrl, getSharkUrl, getCurrentEnv and the httpsEnabled flag are used
 * unqualified and without static imports, so they resolve through CommonOnlineServices; every
 * method here is static and stateless, so results change only when those inputs, the token or the
 * visitor flag change.
 */
public class OnlineServices extends CommonOnlineServices {

    /**
     * 检查手机号url
     */
    public static String getCheckMobileUrl(String mobile) {
        // Writes its own query string instead of calling getCommonParams2, so the result matches
        // buildCommonParams(false): it never carries token or isVisitor, whatever the login state.
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/auth/check-mobile");
        sb.append("?source=").append("AndroidEleEnglish");
        sb.append("&version=").append(String.valueOf(VersionUtils.getVersionCode(App.getAppContext())));
        sb.append("&appVersion=").append(VersionUtils.getVersionName(App.getAppContext()));
        sb.append("&platform=Android");
        sb.append("&appName=AndroidEleEnglish");
        sb.append("&channel=").append(Utils.getChannel());
        sb.append("&deviceId=" + DeviceHelper.a(App.getAppContext()).h());
        sb.append("&deviceVersion=" + Build.VERSION.RELEASE);
        // Spaces are deleted from the model name, so a model "A B 1" is sent as "AB1";
        // buildBaseJsonParams replaces them with underscores instead, so the two encodings differ.
        sb.append("&deviceType=" + Build.MODEL.replaceAll(" ", ""));
        // The mobile value is concatenated without URL encoding, so the caller must pass only
        // URL-safe characters such as digits; a value holding "&" would split into an extra
        // parameter.
        sb.append("&mobile=" + mobile);
        return sb.toString();
    }

    /**
     * 忘记密码验证码url
     */
    public static String getForgetVerifyCodeUrl(String mobile) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/auth/forget-verify-code");
        // getCommonParams2 begins with "?", so it must come directly after the path; every
        // endpoint-specific parameter appended afterwards starts with "&".
        sb.append(getCommonParams2());
        sb.append("&mobile=" + mobile);
        return sb.toString();
    }

    /**
     * 验证手机验证码的post
     */
    public static Post buildVerifyCodePost(String mobile, String type) {
        // The URL carries only the common query; mobile and the second argument travel as form
        // parameters in post.params, the second under the key "code".
        Post post = new Post();
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/auth/verify-mobile-code");
        sb.append(getCommonParams2());
        post.url = sb.toString();
        post.params.add(new KeyValuePair("mobile", mobile));
        post.params.add(new KeyValuePair("code", type));
        return post;
    }
    /**
     * 登录的post
     */
    public static Post buildLoginPost(String mobile, String type) {
        // Same shape as buildVerifyCodePost, but the second argument is sent under the key
        // "password".
        Post post = new Post();
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/auth/login");
        sb.append(getCommonParams2());
        post.url = sb.toString();
        post.params.add(new KeyValuePair("mobile", mobile));
        post.params.add(new KeyValuePair("password", type));
        return post;
    }

    /**
     * Despite its name, this returns the /mvp/auth/logout URL with the common query string.
     */
    public static String getUmengService() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/auth/logout");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    /**
     * 用户注册的post
     */
    public static Post buildRegisterPost(String mobile, String type) {
        // The second argument is sent as "password", exactly as in buildLoginPost; only the path
        // differs.
        Post post = new Post();
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/auth/register");
        sb.append(getCommonParams2());
        post.url = sb.toString();
        post.params.add(new KeyValuePair("mobile", mobile));
        post.params.add(new KeyValuePair("password", type));
        return post;
    }

    /**
     * 重置密码的post
     */
    public static Post buildResetPasswordPost(String mobile, String type) {
        // Here the second argument is sent under "newPassword" rather than "password".
        Post post = new Post();
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/auth/reset-password");
        sb.append(getCommonParams2());
        post.url = sb.toString();
        post.params.add(new KeyValuePair("mobile", mobile));
        post.params.add(new KeyValuePair("newPassword", type));
        return post;
    }

    public static String getCourseIndexUrl(int moreId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/course/course-index");
        sb.append(getCommonParams2());
        // The argument moreId goes out under the query key mapId.
        sb.append("&mapId=" + moreId);
        return sb.toString();
    }

    /**
     * Returns the course-level-config URL with the common query string; it takes no arguments.
     */
    public static String getSecurityService() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/course/course-level-config");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    public static String getWordCardBagUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/course/word-card-bag");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    public static String getCourseCalendarUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/course/course-calendar");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    public static String getCourseSectionIndexUrl(String lessonDay) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/course/course-section-index");
        sb.append(getCommonParams2());
        sb.append("&lessonDay=" + lessonDay);
        return sb.toString();
    }

    /**
     * lessonDay is appended as given and sectionId as its decimal text, both after the common
     * query.
     */
    public static String getCourseSectionQuestionUrl(String lessonDay,int sectionId) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/course/course-section-question");
        sb.append(getCommonParams2());
        sb.append("&lessonDay=" + lessonDay);
        sb.append("&sectionId="+sectionId);
        return sb.toString();
    }

    public static String getCourseStudyClearUrl(String lessonDay) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/course/course-study-clear");
        sb.append(getCommonParams2());
        sb.append("&lessonDay=" + lessonDay);
        return sb.toString();
    }

    public static String getCourseStudyReportUrl(String lessonDay) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/course/course-study-report");
        sb.append(getCommonParams2());
        sb.append("&lessonDay=" + lessonDay);
        return sb.toString();
    }

    public static String getMatchingAndResultUrl(String lessonDay,String pkType) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/pk/matching-and-get-result");
        sb.append(getCommonParams2());
        sb.append("&lessonDay=" + lessonDay);
        sb.append("&pkType="+pkType);
        return sb.toString();
    }

    public static String getExchangePkTicketUrl(String lessonDay) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/pk/exchange-pk-ticket");
        sb.append(getCommonParams2());
        sb.append("&lessonDay=" + lessonDay);
        return sb.toString();
    }

    /**
     * The unit argument is sent as isGrade and mode as isWeek, each passed through verbatim with
     * no validation.
     */
    public static String getPkRankListUrl(String lessonDay, String unit, String mode) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/pk/pk-rank-list");
        sb.append(getCommonParams2());
        sb.append("&lessonDay=" + lessonDay);
        sb.append("&isGrade=" + unit);
        sb.append("&isWeek=" + mode);
        return sb.toString();
    }

    public static String getPkEntranceUrl(String lessonDay) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/pk/pk-entrance");
        sb.append(getCommonParams2());
        sb.append("&lessonDay=" + lessonDay);
        return sb.toString();
    }

    public static String getSubmitPkUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/pk/submit-pk");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    /**
     * Produces the encrypted envelope with fields key, data and signature for the token and
     * userSource pair, and also hands the freshly generated AES key and IV to uploadInfo for later
     * use; returns null on any failure.
     */
    public static String buildQiniuTokenParams(OnlineUploadQiniuInfo uploadInfo) {
        try {
            // This list fixes which fields are signed and in what order; computeSignature walks it
            // in sequence, so reordering it changes the signature.
            List<String> passParamsKeyList = new ArrayList<String>();
            passParamsKeyList.add("token");
            passParamsKeyList.add("userSource");

            JSONObject sourceJson = new JSONObject();
            sourceJson.put("token", Utils.getToken());
            sourceJson.put("userSource", "susuan");

            // A new 32-byte key and 16-byte IV are drawn on every call, so two calls with the same
            // token give different bodies.
            byte[] aESKey = AESUtils.generateRandomKey(32);
            byte[] aesIv = AESUtils.generateRandomKey(16);
            // 七牛上传用到
            if (uploadInfo != null) {
                // Storing the key and IV as strings on uploadInfo lets the caller reuse the same
                // pair after this method returns; a null uploadInfo simply skips this step.
                uploadInfo.aesKey = new String(aESKey, "utf-8");
                uploadInfo.aesIv = new String(aesIv, "utf-8");
            }
            RSAPublicKey privateKey = (RSAPublicKey) RSAUtils.getPublicKey();
            // The key and IV are wrapped as a small JSON object and encrypted with the RSA key
            // from RSAUtils.getPublicKey, so only the RSA key holder can recover the AES pair
            // needed to read data.
            JSONObject tempKeyJson = new JSONObject();
            tempKeyJson.put("key", new String(aESKey, "utf-8"));
            tempKeyJson.put("iv", new String(aesIv, "utf-8"));
            byte[] keyEncrpt = RSAUtils.encrypt(tempKeyJson.toString().getBytes("utf-8"), privateKey);
            JSONObject encrypJsonObj = new JSONObject();
            encrypJsonObj.put("key", Base64.encode(keyEncrpt));
            // data is the AES-encrypted source JSON, Base64-encoded with the same key and IV that
            // were wrapped in key above.
            encrypJsonObj.put("data", Base64.encode(AESUtils.encrypt(aESKey, aesIv, sourceJson.toString())));

            // The signature input is the token and userSource names and values followed by the AES
            // key string; its MD5 is then AES-encrypted too, so it can only be checked after the
            // key is recovered.
            String signature = computeSignature(passParamsKeyList, sourceJson, new String(aESKey, "utf-8"));
            encrypJsonObj.put("signature", Base64.encode(AESUtils.encrypt(aESKey, aesIv, signature.toString())));
            return encrypJsonObj.toString();
        } catch (Exception e) {
            // Any exception, from JSON, encoding, RSA or AES, is printed and the method returns
            // null, so callers must check for null before sending.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 计算签名(将参与签名的字段以及最终的密钥全部拼接上，并且原来传入的参数的顺序必须保持不变)
     * @param passParamsKeyList 顺序未改变的传入参数名的数组
     * @param sourceJson 需要传入参数的集合
     * @param keyValue 密钥
     * @return 计算好的签名
     */
    public static String computeSignature(List<String> passParamsKeyList, JSONObject sourceJson, String keyValue) {
        // Concatenates name then value for each key in list order and finally the key, then hashes
        // with MD5Util. For example, keys [token, userSource] with values "t1" and "susuan" and
        // key "K" give "tokent1userSourcesusuanK". A key missing from sourceJson adds its name
        // with an empty value via optString, a duplicate name is appended twice, and an empty list
        // hashes keyValue alone.
        StringBuffer signatureSource = new StringBuffer();
        for (int i = 0; i < passParamsKeyList.size(); i++) {
            signatureSource.append(passParamsKeyList.get(i)).append(sourceJson.optString(passParamsKeyList.get(i)));
        }
        signatureSource.append(keyValue);
        return MD5Util.getMD5(signatureSource.toString());
    }

    /**
     * The host here is chosen by httpsEnabled via getSharkUrl rather than by App.debugMode.
     */
    public static String getQiniuAccessTokenUrl() {
        StringBuffer sb = new StringBuffer();
        // Uses the shark host instead of getBaseUrl, under the /common path rather than /mvp, and
        // still appends the common query string.
        sb.append(getSharkUrl(httpsEnabled));
        sb.append("/common/qiniu/get-access-token");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    /**
     * The host here is chosen by httpsEnabled rather than App.debugMode.
     */
    public static String getUfileSettingUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(httpsEnabled));
        sb.append("/common/ufile/setting");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    /**
     * Builds the same key/data/signature envelope as buildQiniuTokenParams but with a
     * caller-supplied key and IV, so the caller already holds the pair; their lengths are not
     * checked here, and any exception yields null.
     */
    public static String buildEncryptedRequestBody(byte[] aESKey, byte[] aesIv) {
        try {
            List<String> passParamsKeyList = new ArrayList<String>();
            passParamsKeyList.add("token");
            passParamsKeyList.add("userSource");

            JSONObject sourceJson = new JSONObject();
            sourceJson.put("token", Utils.getToken());
            sourceJson.put("userSource", "susuan");

            RSAPublicKey privateKey = (RSAPublicKey) RSAUtils.getPublicKey();
            JSONObject tempKeyJson = new JSONObject();
            tempKeyJson.put("key", new String(aESKey, "utf-8"));
            tempKeyJson.put("iv", new String(aesIv, "utf-8"));
            byte[] keyEncrpt = RSAUtils.encrypt(tempKeyJson.toString().getBytes("utf-8"), privateKey);
            JSONObject encrypJsonObj = new JSONObject();
            encrypJsonObj.put("key", Base64.encode(keyEncrpt));
            encrypJsonObj.put("data", Base64.encode(AESUtils.encrypt(aESKey, aesIv, sourceJson.toString())));

            String signature = computeSignature(passParamsKeyList, sourceJson, new String(aESKey, "utf-8"));
            encrypJsonObj.put("signature", Base64.encode(AESUtils.encrypt(aESKey, aesIv, signature.toString())));
            return encrypJsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always passes true, so every URL built with it carries isVisitor and, for a logged-in
     * non-visitor, the token.
     */
    public static String getCommonParams2() {
        return buildCommonParams(true);
    }

    /**
     * Builds the shared query string starting with "?": app identity, version code and name,
     * platform, channel, the DeviceHelper value as deviceId, OS release and the space-stripped
     * model. The visitor block is added only when bIsVisitor is true.
     */
    public static String buildCommonParams(boolean bIsVisitor) {
        StringBuilder builder = new StringBuilder();
        builder.append("?source=").append("AndroidEleEnglish");
        builder.append("&version=").append(String.valueOf(VersionUtils.getVersionCode(App.getAppContext())));
        builder.append("&appVersion=").append(VersionUtils.getVersionName(App.getAppContext()));
        builder.append("&platform=Android");
        builder.append("&appName=AndroidEleEnglish");
        builder.append("&channel=").append(Utils.getChannel());
        builder.append("&deviceId=" + DeviceHelper.a(App.getAppContext()).h());
        builder.append("&deviceVersion=" + Build.VERSION.RELEASE);
        builder.append("&deviceType=" + Build.MODEL.replaceAll(" ", ""));
        // Trace: visitor flag 1 gives only "&isVisitor=1" and the token is withheld; flag 0 with
        // token "abc" gives "&token=abc&isVisitor=0"; flag 0 with an empty token gives only
        // "&isVisitor=0".
        if (bIsVisitor) {
            String token = Utils.getToken();
            if (!TextUtils.isEmpty(token) && Utils.getVisitorFlag() == 0) {
                builder.append("&token=").append(token);
            }
            builder.append("&isVisitor=" + Utils.getVisitorFlag());
        }
        return builder.toString();
    }


    /****************************************json串公用********************************************/
    public static JSONObject buildBaseJsonParams() throws JSONException {
        // JSON counterpart of the common query, used as the base for the answer and word submit
        // bodies; it omits appVersion, platform and appName, and stores version as a string.
        JSONObject params = new JSONObject();
        params.put("source", "AndroidEleEnglish");
        params.put("version", String.valueOf(VersionUtils.getVersionCode(App.getAppContext())));
        params.put("channel", Utils.getChannel());
        params.put("isVisitor", Utils.getVisitorFlag());
        // Only the puts before this block can throw JSONException to the caller; a failure inside
        // the block is printed and the object is returned with whatever fields were already set.
        try {
            params.put("deviceId", DeviceHelper.a(BaseApp.getAppContext()).h());
            params.put("deviceVersion", Build.VERSION.RELEASE);
            params.put("deviceType", Build.MODEL.replace(" ", "_"));
            String token = Utils.getToken();
            // Same token rule as buildCommonParams: the token is included only when non-empty and
            // the visitor flag is 0, while isVisitor is always present.
            if (!TextUtils.isEmpty(token) && Utils.getVisitorFlag() == 0)
                params.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public static String getUserInfoUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/auth/get-user-info");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    public static String getVisitorLoginUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/auth/visitor-login");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    public static String getCheckPrivacyPolicyUrl(String mobile) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/auth/check-privacy-policy");
        sb.append(getCommonParams2());
        sb.append("&mobile=" + mobile);
        return sb.toString();
    }

    public static Post buildAgreePrivacyPolicyPost(String mobile) {
        Post post = new Post();
        StringBuilder url = new StringBuilder();
        url.append(getBaseUrl(App.debugMode));
        url.append("/mvp/auth/agree-privacy-policy");
        url.append(getCommonParams2());
        post.url = url.toString();
        post.params.add(new KeyValuePair("mobile", mobile));
        return post;
    }

    /**
     * No common query is appended, so the URL is host plus path only; identity is sent in the body
     * built by buildSetUserInfoBody.
     */
    public static String getSetUserInfoUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/auth/set-user-info");
        return sb.toString();
    }

    /**
     * Body fields are token, the DeviceHelper value as deviceId, nickName, birthday, isVisitor and
     * the third argument as sex; the token is sent whatever the visitor flag, unlike
     * buildBaseJsonParams, and a null value leaves that key out of the org.json object.
     */
    public static String buildSetUserInfoBody(String nickname, String birthday, String param) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", Utils.getToken());
            jsonObject.put("deviceId", DeviceHelper.a(App.getAppContext()).h());
            jsonObject.put("nickName", nickname);
            jsonObject.put("birthday", birthday);
            jsonObject.put("isVisitor", Utils.getVisitorFlag());
            jsonObject.put("sex", param);
        } catch (JSONException e) {
            // On JSONException the partly filled object is still serialized and returned, so the
            // result is never null.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Same identity fields as buildSetUserInfoBody plus headPhoto, sent as the given URL string.
     */
    public static String buildHeadPhotoBody(String headPhotoUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", Utils.getToken());
            jsonObject.put("deviceId", DeviceHelper.a(App.getAppContext()).h());
            jsonObject.put("isVisitor", Utils.getVisitorFlag());
            jsonObject.put("headPhoto", headPhotoUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String getRandomNickNameUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/auth/random-nick-name");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    public static String getSubmitSectionQuestionUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/course/submit-section-question");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    public static String getRecommendWorksUrl(String lessonDay) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/recommend/get-recommend-works");
        sb.append(getCommonParams2());
        sb.append("&lessonDay=" + lessonDay);
        return sb.toString();
    }

    public static String getSaveWorksUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/recommend/save-works");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    public static String getPublishWorksUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/recommend/publish-works");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    public static String getSubmitWordStudyUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/course/submit-word-study");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    /**
     * ref picks which argument is sent: ref 1 with lessonDay "d1" yields "&ref=1&lessonDay=d1" and
     * ignores unit, while any other ref, for example 2 with unit "u3", yields "&ref=2&unit=u3" and
     * ignores lessonDay.
     */
    public static String getInitWordUrl(int ref,String lessonDay,String unit) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/smart-audio/init-word");
        sb.append(getCommonParams2());
        sb.append("&ref="+ref);
        if (ref==1) {
            sb.append("&lessonDay="+lessonDay);
        } else {
            sb.append("&unit="+unit);
        }
        return sb.toString();
    }

    public static String getCheckUpdateUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/version/check-update");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    /**
     * Adds lessonDay, questionId and the score as sdkScore on top of buildBaseJsonParams; on
     * JSONException it returns an empty string rather than null.
     */
    public static String buildAnswerJson(String lessonDay, String questionId, int score) {
        try {
            JSONObject jsonObject = buildBaseJsonParams();
            jsonObject.put("lessonDay", lessonDay);
            jsonObject.put("questionId", questionId);
            jsonObject.put("sdkScore", score);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Adds questionId, answer and duration to the base JSON fields; duration is stored as a
     * number, and failure yields an empty string.
     */
    public static String buildWordSubmitJson(String questionId, String answer, int duration) {
        try {
            JSONObject jsonObject = buildBaseJsonParams();
            jsonObject.put("questionId", questionId);
            jsonObject.put("answer", answer);
            jsonObject.put("duration", duration);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same as buildAnswerJson, with sdkJson nested as an object rather than a string; a null
     * sdkJson leaves the key out.
     */
    public static String buildAnswerJsonWithSdk(String lessonDay, String questionId, int score, JSONObject sdkJson) {
        try {
            JSONObject jsonObject = buildBaseJsonParams();
            jsonObject.put("lessonDay", lessonDay);
            jsonObject.put("questionId", questionId);
            jsonObject.put("sdkScore", score);
            jsonObject.put("sdkJson",sdkJson);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppPreloadUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/course/app-preload");
        // Passes false, so this URL carries neither token nor isVisitor, even for a logged-in
        // user.
        sb.append(buildCommonParams(false));
        return sb.toString();
    }

    public static String getSubmitExamCourseUrl() {
        StringBuffer sb = new StringBuffer();
        // The host here is chosen by httpsEnabled rather than App.debugMode.
        sb.append(getBaseUrl(httpsEnabled));
        sb.append("/mvp/course/submit-exam-course");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    public static String getExamCourseEntranceUrl(String lessonDay) {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/course/exam-course-entrance");
        sb.append(getCommonParams2());
        sb.append("&lessonDay=" + lessonDay);
        return sb.toString();
    }

    public static String getProductListUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/product/product-list");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    public static String getShareAwardUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/course/share-award");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    /**
     * Unlike most URL builders, this one and getDoSignUrl return host plus path with no query
     * string, so any parameters must be supplied by the caller.
     */
    public static String getJoinChallengeUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/activity/join-challenge");
        return sb.toString();

    }

    public static String getDoSignUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/activity/do-sign");
        return sb.toString();
    }

    public static String getSignChallengeBoardUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl(App.debugMode));
        sb.append("/mvp/activity/sign-challenge-board");
        sb.append(getCommonParams2());
        return sb.toString();
    }

    /**
     * Returns a four-element array of URL, encrypted body JSON, AES key string and AES IV string,
     * in that order, or null if anything throws; callers index into it by position.
     */
    public static String[] buildPayParams(String productId,String payChannel,String path) {
        StringBuffer sb = new StringBuffer();
        // Only the debug environment follows httpsEnabled; every other environment always passes
        // true to getSharkUrl.
        if(getCurrentEnv()== OnlineApiEnv.mode_debug){
            sb.append(getSharkUrl(httpsEnabled));
        }else{
            sb.append(getSharkUrl(true));
        }
        // path is appended straight after the shark host and no common query string follows it, so
        // every request field travels inside the encrypted body.
        sb.append(path);
        try {
            // Thirteen keys in a fixed order form the signature input; each must match a key put
            // in requestJson below, or it is signed with an empty value.
            List<String> passParamsKeyList = new ArrayList<String>();
            passParamsKeyList.add("token");
            passParamsKeyList.add("identity");
            passParamsKeyList.add("userSource");
            passParamsKeyList.add("productID");
            passParamsKeyList.add("payChannel");
            passParamsKeyList.add("bill");
            passParamsKeyList.add("charge");
            passParamsKeyList.add("clientChannel");
            passParamsKeyList.add("clientVersion");
            passParamsKeyList.add("deviceBrand");
            passParamsKeyList.add("deviceModel");
            passParamsKeyList.add("OSName");
            passParamsKeyList.add("OSVersion");

            JSONObject requestJson = new JSONObject();
            requestJson.put("token", Utils.getToken());
            requestJson.put("identity", "student");
            requestJson.put("userSource", "ENGLISH");
            requestJson.put("productID", productId);
            requestJson.put("payChannel", payChannel);
            requestJson.put("bill", "1");
            requestJson.put("charge", "1");
            requestJson.put("clientChannel", Utils.getChannel());
            // clientVersion is stored as an int; optString in computeSignature turns it into its
            // decimal text, so the signature sees the same digits as the JSON.
            requestJson.put("clientVersion", VersionUtils.getVersionCode(App.getAppContext()));
            requestJson.put("deviceBrand", DeviceHelper.a(BaseApp.getAppContext()).g());
            requestJson.put("deviceModel", DeviceHelper.a(BaseApp.getAppContext()).f());
            requestJson.put("OSName", "android");
            requestJson.put("OSVersion", String.valueOf(Build.VERSION.SDK_INT));

            // As in buildQiniuTokenParams, a fresh 32-byte key and 16-byte IV are drawn per call
            // and then wrapped with the RSA key.
            byte[] aesKey = AESUtils.generateRandomKey(32);
            byte[] aesIv = AESUtils.generateRandomKey(16);

            RSAPublicKey rsaPublicKey = (RSAPublicKey) RSAUtils.getPublicKey();
            JSONObject tempKeyJson = new JSONObject();
            tempKeyJson.put("key", new String(aesKey, "utf-8"));
            tempKeyJson.put("iv", new String(aesIv, "utf-8"));
            byte[] encryptAseKeyIv = RSAUtils.encrypt(tempKeyJson.toString().getBytes("utf-8"), rsaPublicKey);
            JSONObject encryJsonObj = new JSONObject();
            encryJsonObj.put("key", Base64.encode(encryptAseKeyIv));
            encryJsonObj.put("data", Base64.encode(AESUtils.encrypt(aesKey, aesIv, requestJson.toString())));

            String md5 = computeSignature(passParamsKeyList, requestJson, new String(aesKey, "utf-8"));
            encryJsonObj.put("signature", Base64.encode(AESUtils.encrypt(aesKey, aesIv, md5.toString())));

            // Returning the key and IV strings alongside the body gives the caller the AES pair
            // used for this request, since it is not kept anywhere else.
            return new String[]{sb.toString(), encryJsonObj.toString(), new String(aesKey, "utf-8"), new String(aesIv, "utf-8")};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same envelope and four-element result as buildPayParams, with the same host rule and signing
     * over five fields: token, identity, chargeId, chargeContent and type.
     */
    public static String[] buildChargeParams(String chargeId,String chargeContent,String type,String path) {
        StringBuffer sb = new StringBuffer();
        if(getCurrentEnv()== OnlineApiEnv.mode_debug){
            sb.append(getSharkUrl(httpsEnabled));
        }else{
            sb.append(getSharkUrl(true));
        }
        sb.append(path);
        try {
            List<String> passParamsKeyList = new ArrayList<String>();
            passParamsKeyList.add("token");
            passParamsKeyList.add("identity");
            passParamsKeyList.add("chargeId");
            passParamsKeyList.add("chargeContent");
            passParamsKeyList.add("type");

            JSONObject requestJson = new JSONObject();
            requestJson.put("token", Utils.getToken());
            requestJson.put("identity","student");
            requestJson.put("chargeId", chargeId);
            requestJson.put("chargeContent",chargeContent);
            requestJson.put("type", type);

            byte[] aesKey = AESUtils.generateRandomKey(32);
            byte[] aesIv = AESUtils.generateRandomKey(16);

            RSAPublicKey rsaPublicKey = (RSAPublicKey) RSAUtils.getPublicKey();
            JSONObject tempKeyJson = new JSONObject();
            tempKeyJson.put("key", new String(aesKey, "utf-8"));
            tempKeyJson.put("iv", new String(aesIv, "utf-8"));
            byte[] encryptAseKeyIv = RSAUtils.encrypt(tempKeyJson.toString().getBytes("utf-8"), rsaPublicKey);
            JSONObject encryJsonObj = new JSONObject();
            encryJsonObj.put("key", Base64.encode(encryptAseKeyIv));
            encryJsonObj.put("data", Base64.encode(AESUtils.encrypt(aesKey, aesIv, requestJson.toString())));

            String md5 = computeSignature(passParamsKeyList, requestJson, new String(aesKey, "utf-8"));
            encryJsonObj.put("signature", Base64.encode(AESUtils.encrypt(aesKey, aesIv, md5.toString())));

            return new String[]{sb.toString(), encryJsonObj.toString(), new String(aesKey, "utf-8"), new String(aesIv, "utf-8")};
        } catch (Exception e) {
        }
        return null;
    }

}
