/*
 * Parses a server response into a video URL, the user's own work and a ranked list of recommended
 * works. parse reads everything from the "data" object after the base parse. Each nested JSON
 * object goes to the constructor of an inner class, which reads its fields with opt getters.
 * Absent keys therefore become empty strings, zero or false rather than errors.
 */
package com.cyvorio.en.beans.recommend;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineRecommendInfo extends BaseObject implements Serializable {

    public String videoUrl;

    public UserWorks userWorks;

    public List<RecommendRankItem> recommendRankList;

    @Override
    public void parse(JSONObject serverResponse) {
        super.parse(serverResponse);
        // Without a "data" key, all three fields keep their previous values, which are null on a
        // fresh object.
        if (serverResponse.has("data")) {
            JSONObject dataObject = serverResponse.optJSONObject("data");
            videoUrl = dataObject.optString("videoUrl");
            if (dataObject.has("userWorks")) {
                // Created only when the key is present; otherwise userWorks stays null, so callers
                // must check it.
                userWorks = new UserWorks(dataObject.optJSONObject("userWorks"));
            }
            if (dataObject.has("recommendRankList")) {
                JSONArray rankArray = dataObject.optJSONArray("recommendRankList");
                // The list is created whenever the key exists. A key whose value is not an array
                // gives an empty list rather than null.
                recommendRankList = new ArrayList<RecommendRankItem>();
                if (rankArray != null) {
                    for (int i = 0; i < rankArray.length(); i++) {
                        JSONObject object = rankArray.optJSONObject(i);
                        RecommendRankItem item = new RecommendRankItem(object);
                        recommendRankList.add(item);
                    }
                }
            }
        }
    }

    public class UserWorks implements Serializable {
        public String uid;
        public int lessonDay;
        /**
         * The constructor always overwrites this -1, and optInt stores 0 when the key is absent.
         */
        public int sdkScoreCnt=-1;
        public String worksUrl;
        public int mark;
        public boolean published;

        public UserWorks(JSONObject jsonObject) {
            uid = jsonObject.optString("uid");
            lessonDay = jsonObject.optInt("lessonDay");
            sdkScoreCnt = jsonObject.optInt("sdkScoreCnt");
            worksUrl = jsonObject.optString("worksUrl");
            mark = jsonObject.optInt("mark");
            // Published only when isPublished is exactly 1; any other number, or a missing key,
            // gives false.
            published = jsonObject.optInt("isPublished")==1;
        }
    }

    public class RecommendRankItem implements Serializable {
        public String uid;

        public int lessonDay;

        public int sdkScoreCnt;

        public String worksUrl;

        public int mark;

        public boolean published;

        public String nickName;

        public String headPhoto;

        public RecommendRankItem(JSONObject jsonObject) {
            uid = jsonObject.optString("uid");
            lessonDay = jsonObject.optInt("lessonDay");
            sdkScoreCnt = jsonObject.optInt("sdkScoreCnt");
            worksUrl = jsonObject.optString("worksUrl");
            mark = jsonObject.optInt("mark");
            published = jsonObject.optInt("isPublished")==1;
            nickName = jsonObject.optString("nickName");
            headPhoto = jsonObject.optString("headPhoto");
        }

    }

}
