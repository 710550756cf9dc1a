/*
 * Reads one word entry of a unit, used inside both UnitWordWrapInfo and SmartAudioInfo. parse
 * fills every field except progress, isNew, collected and priority, which parse never touches.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class UnitWordDataBean extends BaseObject implements  Serializable{

    public String questionId;
    public String lessonDay;
    public String word;
    public String image;
    public String squareImage;
    public String audio;
    public String wordTranslation;
    public String unit;
    public int status;
    public int progress = 0;

    public boolean isNew;
    public boolean collected;

    public int priority;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // A null object leaves all fields as they were; missing keys give the empty string or 0.
        if(json != null){

            questionId = json.optString("questionId");
            lessonDay = json.optString("lessonDay");
            word = json.optString("word");
            image = json.optString("image");
            squareImage= json.optString("squareImage");
            audio = json.optString("audio");
            wordTranslation = json.optString("wordTranslation");
            unit = json.optString("unit");
            status = json.optInt("status");
        }
    }
}
