/*
 * Reads the word questions for reading practice, one QuestionInfo per entry of data.questionData,
 * kept in response order. Each entry holds a word, its translation, two images, audio, feedback
 * audio and a collected flag.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineQuestionReadInfo extends BaseObject implements Serializable {

    public List<QuestionInfo> questions = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(jsonObject.has("data")){
            JSONObject data = jsonObject.optJSONObject("data");
            JSONArray questionData = data.optJSONArray("questionData");
            // questionData must be present whenever data is, since its length is read without a
            // null check.
            for (int i = 0; i < questionData.length(); i++) {
                questions.add(new QuestionInfo(questionData.optJSONObject(i)));
            }
        }
    }

    /**
     * The constructor leaves isChecked, index, isExpanded and sortOrder unset, so they start as
     * false, 0, false and 0.
     */
    public static class QuestionInfo extends BaseObject implements Serializable {
        public int questionId;
        public boolean isChecked;
        public int index;
        public String image;
        public String word;
        public String squareImage;
        public String audio;
        public String feedbackAudio;
        public String wordTranslation;
        /**
         * isCollected stays the raw int from the response, and a missing key gives 0.
         */
        public int isCollected;
        public boolean isExpanded = false;

        public int sortOrder;

        public QuestionInfo(JSONObject jsonObject) {
            super.parse(jsonObject);

            this.questionId = jsonObject.optInt("questionId");
            this.image = jsonObject.optString("image");
            this.squareImage = jsonObject.optString("squareImage");
            this.word = jsonObject.optString("word");
            this.audio = jsonObject.optString("audio");
            this.feedbackAudio = jsonObject.optString("feedbackAudio");
            this.wordTranslation = jsonObject.optString("wordTranslation");
            this.isCollected = jsonObject.optInt("isCollected");
        }
    }

}
