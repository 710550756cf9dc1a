/*
 * Parses a lesson's study report from "data". It reads the lesson text fields, turns word results
 * into string maps and drawing works into PicWorkInfo objects. It also reads the optional share
 * details, the sign-in flags and an optional sign-in detail board. Optional parts are read with
 * has and opt calls rather than get calls.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;
import com.cyvorio.en.PicWorkInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineCourseStudyReportInfo extends BaseObject implements Serializable {

    public String lessonDay;
    public String lessonTopic;
    public String videoFramePic;
    public String reviewLessonWork;
    /**
     * The list is set up once and parse only appends to it, so a second parse keeps the works from
     * the first.
     */
    public List<PicWorkInfo> drawLessonWorks = new ArrayList<PicWorkInfo>();
    /**
     * Rebuilt on every parse, each map holds the keys word, starCnt and wordImage with string
     * values, which are empty when a key is absent.
     */
    public List<Map<String,String>> wordData;
    public String remark;
    public int lessonAbility;
    public int showLessonWork;
    public boolean isShare;
    public ShareInfo shareInfo;
    public boolean isSignIn;
    public boolean isPopWindow;
    public SignChallengeBoardInfo signChallengeBoard;

    @Override
    public void parse(JSONObject jsonObject){
        super.parse(jsonObject);
        if(jsonObject!=null && jsonObject.has("data")){
            JSONObject data= jsonObject.optJSONObject("data");
            if(data!=null) {
                this.lessonDay = data.optString("lessonDay");
                this.lessonTopic = data.optString("lessonTopic");
                this.videoFramePic = data.optString("videoFramePic");
                this.reviewLessonWork = data.optString("reviewLessonWork");
                this.remark = data.optString("remark");
                this.lessonAbility = data.optInt("lessonAbility");
                this.showLessonWork = data.optInt("showLessonWork");
                wordData = new ArrayList<>();
                JSONArray array = data.optJSONArray("wordData");
                // The null check on the array sits in the loop condition, so a missing "wordData"
                // just leaves the list empty.
                for(int i=0;array!=null && i<array.length();i++){
                    JSONObject jsonObj = array.optJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    map.put("word", jsonObj.optString("word"));
                    map.put("starCnt", jsonObj.optString("starCnt"));
                    map.put("wordImage", jsonObj.optString("wordImage"));
                    wordData.add(map);
                }
                if(data.has("drawLessonWork")){
                    JSONArray drawArray = data.optJSONArray("drawLessonWork");
                    JSONObject jsonObj = null;
                    if(drawArray != null){
                        PicWorkInfo picWorkInfo = null;
                        for(int i=0;i<drawArray.length();i++){
                            jsonObj = drawArray.optJSONObject(i);
                            picWorkInfo = new PicWorkInfo();
                            picWorkInfo.parse(jsonObj);
                            drawLessonWorks.add(picWorkInfo);
                        }
                    }
                }
                this.isShare = data.optBoolean("isShare");
                // shareInfo is created whenever the key exists, even if its value is not an
                // object, and in that case its fields keep their defaults. The keys title,
                // content, pic and url are copied into shareTitle, shareContent, shareImageUrl and
                // shareUrl.
                if(data.has("shareInfo")){
                    shareInfo = new ShareInfo();
                    JSONObject jsonObject1 = data.optJSONObject("shareInfo");
                    if(jsonObject1 != null){
                        shareInfo.shareTitle = jsonObject1.optString("title");
                        shareInfo.shareContent = jsonObject1.optString("content");
                        shareInfo.shareImageUrl = jsonObject1.optString("pic");
                        shareInfo.shareUrl = jsonObject1.optString("url");
                    }
                }
                // Only the integer 1 counts as true, so 0, 2 or a missing key all give false.
                this.isSignIn = data.optInt("isSignIn") == 1 ? true : false;
                this.isPopWindow = data.optInt("isPopWindow") == 1 ? true : false;
                // data2 is null when the key holds a value that is not an object, and parseData
                // receives it unchanged.
                if (data.has("userSignDetail")) {
                    JSONObject data2 = data.optJSONObject("userSignDetail");
                    signChallengeBoard = new SignChallengeBoardInfo();
                    signChallengeBoard.parseData(data2);
                }
            }
        }
    }
}
