/*
 * Reads a "show" question: its id, a cut video, video and audio data, a video frame picture, and
 * one ShowQuestionInfo per entry of data.questionData in order. The string fields become empty
 * strings when their keys are missing, while questionData must be present for the loop to read its
 * length.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineQuestionShowInfo extends BaseObject implements Serializable {
    public String questionId;

    public List<ShowQuestionInfo> questions = new ArrayList<>();

    public String cutVideo;
    public String videoData;
    public String audioData;
    public String videoFramePic;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(jsonObject.has("data")){
            JSONObject data = jsonObject.optJSONObject("data");
            this.questionId = data.optString("questionId");

            this.cutVideo = data.optString("cutVideo");
            this.videoData = data.optString("videoData");
            this.audioData = data.optString("audioData");
            this.videoFramePic = data.optString("videoFramePic");

            JSONArray questionData = data.optJSONArray("questionData");
            for (int i = 0; i < questionData.length(); i++) {
                questions.add(new ShowQuestionInfo(questionData.optJSONObject(i)));
            }
        }
    }


}
