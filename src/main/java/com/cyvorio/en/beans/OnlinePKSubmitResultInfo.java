/*
 * Reads the outcome returned after a PK is submitted: a result code, the match type, and both
 * sides' correct-answer ratios as strings. It also reads the ticket and coin totals, the integral
 * and coins gained, and each side's wait-time counts.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlinePKSubmitResultInfo  extends BaseObject implements Serializable {
    public int result;
    public String pkType;
    public String myRightScale;
    public String otherRightScale;
    public int pkTicket;
    public int addPkIntegral;
    public int addCoin;
    public int coin;
    public int myWaitTimeCnt;
    public int enemyWaitTimeCnt;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Null input or a missing "data" leaves every field at its default; a missing key gives 0
        // for ints and an empty string for strings.
        if(jsonObject != null && jsonObject.has("data")){
            JSONObject data = jsonObject.optJSONObject("data");
            this.result = data.optInt("result");
            this.pkType = data.optString("pkType");
            this.myRightScale = data.optString("myRightScale");
            this.otherRightScale = data.optString("otherRightScale");
            this.pkTicket = data.optInt("pkTicket");
            this.addPkIntegral = data.optInt("addPkIntegral");
            this.addCoin = data.optInt("addCoin");
            this.myWaitTimeCnt = data.optInt("myWaitTimeCnt");
            this.enemyWaitTimeCnt = data.optInt("enemyWaitTimeCnt");
            this.coin = data.optInt("coin");
        }
    }
}
