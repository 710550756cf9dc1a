/*
 * Holds a PK match set-up: both players' nicknames and head photos, the match type, and the
 * questions with the opponent's answers. parse reads "data" and fills one of two list pairs.
 * pkType "1" fills the arena question and enemy-answer lists, and any other value fills the oral
 * contest lists, so the other pair stays empty. Each nested class builds itself from one JSON
 * element in its constructor, calling super.parse on that element first.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMatchAndResultInfo extends BaseObject implements Serializable {
    public String userNickName;
    public String userHeadPhoto;
    public String enemyNickName;
    public String enemyHeadPhoto;
    public String pkType;
    public String partId;
    /**
     * The four lists are created with the object and parse only appends to them, so each call adds
     * to what is already there.
     */
    public List<ArenaCompetitionQuestion> arenaQuestions = new ArrayList<>();
    public List<ArenaCompetitionEnemyAnswer> arenaEnemyAnswers = new ArrayList<>();
    public List<OralContestQuestion> oralQuestions = new ArrayList<>();
    public List<OralContestEnemyAnswer> oralEnemyAnswers = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Every nested object and array read below is used without a null check, so the response
        // must carry userInfo, enemy, questionList and enemyAnswerList.
        if(jsonObject.has("data")){
            JSONObject data = jsonObject.optJSONObject("data");
            JSONObject userInfo = data.optJSONObject("userInfo");
            JSONObject enemy = data.optJSONObject("enemy");

            this.userNickName = userInfo.optString("nickName");
            this.userHeadPhoto = userInfo.optString("headPhoto");
            this.enemyNickName = enemy.optString("nickName");
            this.enemyHeadPhoto = enemy.optString("headPhoto");

            this.pkType = data.optString("pkType");
            this.partId = data.optString("partId");
            JSONArray questionList = data.optJSONArray("questionList");
            JSONArray enemyAnswerList =  data.optJSONArray("enemyAnswerList");

            // pkType is compared as a string: "1" selects the arena branch, while "2", the empty
            // string from a missing key, or any other value selects the oral branch.
            if("1".equals(pkType)){
                int length = questionList.length();
                for (int i = 0; i < length; i++) {
                    this.arenaQuestions.add(new ArenaCompetitionQuestion(questionList.optJSONObject(i)));
                }
                for (int i = 0; i < enemyAnswerList.length(); i++) {
                    this.arenaEnemyAnswers.add(new ArenaCompetitionEnemyAnswer(enemyAnswerList.optJSONObject(i)));
                }
            }else{
                int length = questionList.length();
                for (int i = 0; i < length; i++) {
                    this.oralQuestions.add(new OralContestQuestion(questionList.optJSONObject(i)));
                }
                for (int i = 0; i < enemyAnswerList.length(); i++) {
                    this.oralEnemyAnswers.add(new OralContestEnemyAnswer(enemyAnswerList.optJSONObject(i)));
                }
            }
        }
    }


    /**
     * One arena question: its id, the expected answer, an audio URL, and the options parsed from
     * the "options" array in array order; that array must be present.
     */
    public static class ArenaCompetitionQuestion extends BaseObject implements Serializable {
        public String questionId;
        public String answer;
        public String audioUrl;
        public List<ArenaCompetitionQuestionOption> options = new ArrayList<>();
        public ArenaCompetitionQuestion(JSONObject json) {
            super.parse(json);
            questionId = json.optString("questionId");
            answer = json.optString("answer");
            audioUrl = json.optString("audioUrl");

            JSONArray optionArr = json.optJSONArray("options");
            for (int i = 0; i < optionArr.length(); i++) {
                this.options.add(new ArenaCompetitionQuestionOption(optionArr.optJSONObject(i)));
            }
        }
    }

    /**
     * One option of an arena question, holding the word it shows and its image URL, both empty
     * strings when missing.
     */
    public static class ArenaCompetitionQuestionOption extends BaseObject implements Serializable {
        public String word;
        public String imageUrl;

        public ArenaCompetitionQuestionOption(JSONObject json) {
            super.parse(json);
            word = json.optString("word");
            imageUrl = json.optString("imageUrl");
        }
    }


    /**
     * The opponent's recorded answer to one arena question, tied to it by questionId; waitTime and
     * isRight are kept as the raw strings from the response.
     */
    public static class ArenaCompetitionEnemyAnswer extends BaseObject implements Serializable {
        public String questionId;
        public String waitTime;
        public String answer;
        public String isRight;

        public ArenaCompetitionEnemyAnswer(JSONObject json) {
            super.parse(json);
            questionId = json.optString("questionId");
            waitTime = json.optString("waitTime");
            answer = json.optString("answer");
            isRight = json.optString("isRight");
        }
    }

    /**
     * One oral contest word with its image, audio and feedback audio; order is not read from JSON,
     * so it stays 0 unless other code sets it.
     */
    public static class OralContestQuestion extends BaseObject implements Serializable {
        public String questionId;
        public String image;
        public String word;
        public String audio;
        public String feedbackAudio;
        public int order;
        /** The user's score for this word, set by the oral contest and sent on submit. */
        public int sdkScore;

        public OralContestQuestion(JSONObject json) {
            super.parse(json);
            questionId = json.optString("questionId");
            image = json.optString("image");
            word = json.optString("word");
            audio = json.optString("audio");
            feedbackAudio = json.optString("feedbackAudio");
        }
    }

    /**
     * The opponent's score for one oral contest question, keyed by questionId; a missing sdkScore
     * parses as 0.
     */
    public static class OralContestEnemyAnswer extends BaseObject implements Serializable {
        public String questionId;
        public int sdkScore;

        public OralContestEnemyAnswer(JSONObject json) {
            super.parse(json);
            questionId = json.optString("questionId");
            sdkScore = json.optInt("sdkScore");
        }
    }



}
