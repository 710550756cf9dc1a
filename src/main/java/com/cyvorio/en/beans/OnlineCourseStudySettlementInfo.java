/*
 * Parses the end-of-study settlement from "data". It reads the coin and count fields and builds a
 * list of display-ready maps for answer streak rewards. It also reads optional ending text, audio
 * and video strings.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineCourseStudySettlementInfo extends BaseObject implements Serializable {

    public int userCoinCnt;
    public int totalCoinCnt;
    public String abilityCnt;
    public String abilityCoin;
    public String wordCardCnt;
    public String wordCardCoin;
    public int isReachLimit;
    public int lastCoinCnt;
    public List<Map<String,String>> joinRightInfo;
    public String endingText;
    public String endingAudio;
    public String endingVideo;

    @Override
    public void parse(JSONObject jsonObject){
        super.parse(jsonObject);
        if(jsonObject!=null && jsonObject.has("data")){
            JSONObject data= jsonObject.optJSONObject("data");
            if(data!=null){
                // Fields read with optInt become 0 when absent, and the count and coin fields kept
                // as strings become empty.
                this.userCoinCnt=data.optInt("userCoinCnt");
                this.totalCoinCnt=data.optInt("totalCoinCnt");
                this.abilityCnt=data.optString("abilityCnt");
                this.abilityCoin=data.optString("abilityCoin");
                this.wordCardCnt=data.optString("wordCardCnt");
                this.wordCardCoin=data.optString("wordCardCoin");
                this.isReachLimit=data.optInt("isReachLimit");
                this.lastCoinCnt=data.optInt("lastCoinCnt");
                // The list is rebuilt on each parse and stays empty when "joinRightInfo" is absent
                // or is not an array.
                joinRightInfo=new ArrayList<>();
                JSONArray array = data.optJSONArray("joinRightInfo");
                if(array != null){
                    for(int i=0;i<array.length();i++){
                        JSONObject jsonObj = array.optJSONObject(i);
                        // Values are formatted for display, so count "3", total "2" and coin "10"
                        // give name "3连对", count "x2" and value "10". The raw Map type skips
                        // generic type checks.
                        Map map = new HashMap();
                        map.put("name", jsonObj.optString("count")+"连对");
                        map.put("count", "x"+jsonObj.optString("total"));
                        map.put("value", jsonObj.optString("coin"));
                        joinRightInfo.add(map);
                    }
                }
                // Without an "endingData" object, the three ending fields stay null.
                JSONObject endingData = data.optJSONObject("endingData");
                if(endingData != null){
                    endingText = endingData.optString("endingText");
                    endingAudio = endingData.optString("endingAudio");
                    endingVideo = endingData.optString("endingVideo");
                }
            }
        }
    }
}
