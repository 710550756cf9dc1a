/*
 * Builds one question entry straight from its JSON object in the constructor, deriving its end
 * time from its start time and duration.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class ShowQuestionInfo extends BaseObject implements Serializable {

    public String questionId;
    public int duration;
    public String image;
    public String word;
    public String audio;
    public int startTime;
    public int endTime;
    public String videoUrl;
    public String line;

    /**
     * The constructor does not read these four fields, so they start at null, false or 0.
     */
    public String title;
    public String subtitle;
    public boolean enabled;
    public int lineIndex;

    public ShowQuestionInfo(JSONObject jsonObject){
        super.parse(jsonObject);
        questionId = jsonObject.optString("questionId");
        duration = jsonObject.optInt("duration");
        image = jsonObject.optString("image");
        word = jsonObject.optString("word");
        audio = jsonObject.optString("audio");
        startTime = jsonObject.optInt("startTime");
        // For example, startTime 1200 and duration 300 give endTime 1500; missing keys count as 0.
        endTime = startTime + duration;
        videoUrl = jsonObject.optString("videoUrl");
        line = jsonObject.optString("line");
    }
}
