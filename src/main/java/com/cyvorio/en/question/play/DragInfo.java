/*
 * Holds one drag question parsed from JSON. The constructor reads the question id, the audio,
 * image and error-feedback audio URLs and the type. It then turns each element of the options
 * array into a DialogSubInfo carrying its own audio URL and answer value.
 */
package com.cyvorio.en.question.play;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DragInfo extends BaseQusetionInfo {
    public String audioUrl;
    public String imageUrl;
    public String errorFeedbackAudio;
    public String type;
    /**
     * draggable and dragged are not read from JSON; they start as true and false for the caller to
     * change.
     */
    public boolean draggable = true;
    public boolean dragged = false;

    public List<DialogSubInfo> options = new ArrayList<>();

    public static class DialogSubInfo extends BaseObject implements Serializable {
        public String audioUrl;
        public int    answer;

        public DialogSubInfo(JSONObject json) {
            this.audioUrl = json.optString("audioUrl");
            this.answer = json.optInt("answer");
        }
    }

    public DragInfo(JSONObject jsonObject) {
        questionId = jsonObject.optInt("questionId");
        audioUrl = jsonObject.optString("audioUrl");
        imageUrl = jsonObject.optString("imageUrl");
        errorFeedbackAudio = jsonObject.optString("errorFeedbackAudio");
        type = jsonObject.optString("type");
        JSONArray jArray = jsonObject.optJSONArray("options");
        for (int i = 0; i < jArray.length(); i++) {
            options.add(new DialogSubInfo(jArray.optJSONObject(i)));
        }
    }
}
