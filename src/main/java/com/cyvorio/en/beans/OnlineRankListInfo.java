/*
 * Reads a ranking list: whether it is by grade and by week, both as strings, the rank range, and
 * one RankListItemInfo per entry of rankList in response order.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineRankListInfo   extends BaseObject implements Serializable {

    public String isGrade,isWeek, rankStart, rankEnd;

    public List<RankListItemInfo> rankList = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(jsonObject.has("data")){
            JSONObject data = jsonObject.optJSONObject("data");
            isGrade = data.optString("isGrade");
            isWeek = data.optString("isWeek");
            rankStart = data.optString("rankStart");
            rankEnd = data.optString("rankEnd");
            JSONArray rankListArr = data.optJSONArray("rankList");
            // rankList must be present, since its length is read without a null check; an empty
            // array leaves the list empty.
            if(rankListArr.length()>0){
                for (int i = 0; i < rankListArr.length(); i++) {
                    JSONObject object = rankListArr.optJSONObject(i);
                    rankList.add(new RankListItemInfo(object));
                }
            }
        }
    }


    /**
     * One ranking row; ranking, pkIntegral and phaseGrade are kept as the raw strings from the
     * response, and a missing isMe parses as 0.
     */
    public static class RankListItemInfo extends BaseObject implements Serializable{
        public String ranking;
        public String nickName;
        public String headPhoto;
        public String pkIntegral;//pk积分
        public String phaseGrade;//年级
        public int isMe; //是否是自己

        public RankListItemInfo(JSONObject jsonObject) {
            super.parse(jsonObject);
            ranking = jsonObject.optString("ranking");
            nickName = jsonObject.optString("nickName");
            headPhoto = jsonObject.optString("headPhoto");
            pkIntegral = jsonObject.optString("pkIntegral");
            phaseGrade = jsonObject.optString("phaseGrade");
            isMe = jsonObject.optInt("isMe");
        }
    }
}
