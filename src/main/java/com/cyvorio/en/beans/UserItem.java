/*
 * Holds the logged-in user's profile, built in one of two ways: from a stored JSON string through
 * the constructor, or from a server response through parse, which reads the "data" object. Both
 * keep the JSON they read in rawJson. toJson writes a subset of the fields that the string
 * constructor can read back.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserItem extends BaseObject implements Serializable {
    public String userId;
    public String mobile;
    public String nickName;
    /**
     * headPhoto and token start as empty strings rather than null, and the constructor and parse
     * set them to the empty string when the key is missing.
     */
    public String headPhoto = "";
    public boolean isFirstLogin;
    public String token = "";
    public String sex;
    public String birthday;
    public String teacherWechatId;
    public String grade;
    public int learnDay;
    public int wordCnt;
    public int talkCnt;
    public int maxVersion;
    public String downloadUrl;
    public String downloadDesc;
    public String coin;

    public String rawJson;

    public UserItem() {

    }

    /**
     * Throws JSONException when rawJson is not a JSON object. Unlike parse, it reads coin but not
     * maxVersion, downloadUrl or downloadDesc, and it skips super.parse.
     */
    public UserItem(String rawJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(rawJson);
        this.rawJson = jsonObject.toString();
        userId = jsonObject.optString("userId");
        mobile = jsonObject.optString("mobile");
        nickName = jsonObject.optString("nickName");
        headPhoto = jsonObject.optString("headPhoto");
        isFirstLogin = jsonObject.optInt("isFirstLogin") == 1;
        token = jsonObject.optString("token");
        sex = jsonObject.optString("sex");
        birthday = jsonObject.optString("birthday");
        teacherWechatId = jsonObject.optString("teacherWechatId");
        grade = jsonObject.optString("grade");
        learnDay = jsonObject.optInt("learnDay");
        wordCnt = jsonObject.optInt("wordCnt");
        talkCnt = jsonObject.optInt("talkCnt");
        coin = jsonObject.optString("coin");
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Without a "data" object no field changes, including rawJson.
        if (json != null && json.optJSONObject("data") != null) {
            JSONObject jsonObject = json.optJSONObject("data");
            rawJson = jsonObject.toString();
            userId = jsonObject.optString("userId");
            mobile = jsonObject.optString("mobile");
            nickName = jsonObject.optString("nickName");
            headPhoto = jsonObject.optString("headPhoto");
            isFirstLogin = jsonObject.optInt("isFirstLogin") == 1;
            token = jsonObject.optString("token");
            sex = jsonObject.optString("sex");
            birthday = jsonObject.optString("birthday");
            teacherWechatId = jsonObject.optString("teacherWechatId");
            grade = jsonObject.optString("grade");
            learnDay = jsonObject.optInt("learnDay");
            wordCnt = jsonObject.optInt("wordCnt");
            talkCnt = jsonObject.optInt("talkCnt");
            maxVersion = jsonObject.optInt("maxVersion");
            downloadUrl = jsonObject.optString("downloadUrl");
            downloadDesc = jsonObject.optString("downloadDesc");
        }
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        // isFirstLogin, coin, maxVersion and the download fields are not written, so reading the
        // result back with the string constructor gives isFirstLogin false and an empty coin; a
        // null String field is left out, since put removes the key for a null value.
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("mobile", mobile);
            jsonObject.put("nickName", nickName);
            jsonObject.put("headPhoto", headPhoto);
            jsonObject.put("token", token);
            jsonObject.put("sex", sex);
            jsonObject.put("birthday", birthday);
            jsonObject.put("teacherWechatId", teacherWechatId);
            jsonObject.put("grade", grade);
            jsonObject.put("learnDay", learnDay);
            jsonObject.put("wordCnt", wordCnt);
            jsonObject.put("talkCnt", talkCnt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
