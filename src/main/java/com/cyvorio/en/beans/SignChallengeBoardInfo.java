/*
 * Reads a sign-in challenge board either from a full response through parse, which unwraps "data",
 * or directly from that inner object through parseData. Counts and days stay as strings exactly as
 * sent, while the switch flag and the sign list are converted.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignChallengeBoardInfo extends BaseObject implements Serializable {

    public boolean switchOn;
    public int status;
    public String signTotalDay;
    public String signAwardDay;
    public String currentSignDay;
    public String signDayCnt;
    public String title;
    public String giftName;
    public String giftUrl;
    public String ruleDetail;
    public List<Integer> signList = new ArrayList<Integer>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null && json.has("data")) {
            JSONObject jsonObject = json.optJSONObject("data");
            parseData(jsonObject);
        }
    }

    public void parseData(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Only a value that reads as 1 turns the switch on; 0, any other value or a missing
            // key leaves it off.
            switchOn = jsonObject.optInt("switch") == 1;
            status = jsonObject.optInt("status");
            signTotalDay = jsonObject.optString("signTotalDay");
            signAwardDay = jsonObject.optString("signAwardDay");
            currentSignDay = jsonObject.optString("currentSignDay");
            signDayCnt = jsonObject.optString("signDayCnt");
            title = jsonObject.optString("title");
            giftName = jsonObject.optString("giftName");
            giftUrl = jsonObject.optString("giftUrl");
            ruleDetail = jsonObject.optString("ruleDetail");
            // A missing or empty "signList" adds nothing; non-integer entries are added as 0.
            JSONArray array = jsonObject.optJSONArray("signList");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    signList.add(array.optInt(i));
                }
            }
        }
    }
}
