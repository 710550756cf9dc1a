/*
 * Reads a "play" exercise: guide audio URLs, an encouragement audio, and a mixed list of questions
 * from several groups. parse walks questionOptions in order and passes each group's questions to
 * one helper chosen by its type, 1 to 5. Each helper appends to the shared questions list and
 * numbers questions from the shared counter nextNumber, so the numbering runs on across groups.
 * Within each group, the first question is flagged isFirst.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;
import com.cyvorio.en.question.play.DragInfo;
import com.cyvorio.en.question.play.ListenChooseAudioView;
import com.cyvorio.en.question.play.ListenChoosePicView;
import com.cyvorio.en.question.play.ListenJudgePicView;
import com.cyvorio.en.question.play.ListenMatchView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineQuestionPlayInfo extends BaseObject implements Serializable {

    public List<String> guideAudios = new ArrayList<>();
    /**
     * Holds objects of five different classes in parse order, so a reader has to check each
     * element's runtime type.
     */
    public List<Object> questions = new ArrayList<>();
    public String encourageAudioUrl;
    public int startIndex = 0;
    /**
     * Next question number to hand out; it starts at 1 and parse never resets it, so a second
     * parse keeps counting from where the first stopped.
     */
    public int nextNumber = 1;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(jsonObject.has("data")){
            JSONObject data = jsonObject.optJSONObject("data");

            JSONArray guideAudioListArr = data.optJSONArray("guideAudioList");
            for (int i = 0; i < guideAudioListArr.length(); i++) {
                this.guideAudios.add(guideAudioListArr.optString(i));
            }

            JSONObject questionDataObj = data.optJSONObject("questionData");
            // encourageAudioUrl has to be read before the question loop, because
            // parseSelectWordQuestions copies it into each word question's hint.
            this.encourageAudioUrl = questionDataObj.optString("encourageAudioUrl");

            JSONArray questionOptions = questionDataObj.optJSONArray("questionOptions");
            for (int i = 0; i < questionOptions.length(); i++) {
                JSONObject object = questionOptions.optJSONObject(i);
                int type = object.optInt("type");
                JSONArray questionArr = object.optJSONArray("questions");
                // A group with no questions array, or with a type outside 1 to 5, adds nothing and
                // does not advance the numbering.
                if(questionArr!=null) {
                    if (type == 1) { //选词题
                        parseSelectWordQuestions(questionArr);
                    } else if (type == 2) { //选择音频题
                        parseSelectAudioQuestions(questionArr);
                    } else if (type == 3) { //判断图片题
                        parseJudgeQuestions(questionArr);
                    } else if (type == 4) { //拖拽题
                        parseDragQuestions(questionArr);
                    } else if (type == 5) { //听音连线题
                        parseMatchQuestions(questionArr);
                    }
                }
            }
        }
    }

    /**
     * For example, a type 1 group of two questions followed by a type 3 group of one gives the
     * word questions numbers 1 and 2 and the judge question number 3, with isFirst on the first
     * question of each group.
     */
    private void parseSelectWordQuestions(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            ListenChoosePicView.SelectWordInfo wordInfo = new ListenChoosePicView.SelectWordInfo(array.optJSONObject(i));
            if(i==0){
                wordInfo.isFirst = true;
            }
            // Only word-selection questions receive the encouragement audio as their hint.
            wordInfo.hint = encourageAudioUrl;
            wordInfo.questionNumber = nextNumber;
            nextNumber++;
            questions.add(wordInfo);
        }
    }


    private void parseSelectAudioQuestions(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            ListenChooseAudioView.SelectAudioInfo wordInfo = new ListenChooseAudioView.SelectAudioInfo(array.optJSONObject(i));
            if(i==0){
                wordInfo.isFirst = true;
            }
            wordInfo.questionNumber = nextNumber;
            nextNumber++;
            questions.add(wordInfo);
        }
    }

    private void parseJudgeQuestions(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            ListenJudgePicView.JudgeImageInfo wordInfo = new ListenJudgePicView.JudgeImageInfo(array.optJSONObject(i));
            if(i==0){
                wordInfo.isFirst = true;
            }
            wordInfo.questionNumber = nextNumber;
            nextNumber++;
            questions.add(wordInfo);
        }
    }

    private void parseDragQuestions(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            DragInfo wordInfo = new DragInfo(array.optJSONObject(i));
            if(i==0){
                wordInfo.isFirst = true;
            }
            wordInfo.questionNumber = nextNumber;
            nextNumber++;
            questions.add(wordInfo);
        }
    }

    private void parseMatchQuestions(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            ListenMatchView.MatchInfo matchInfo = new ListenMatchView.MatchInfo(array.optJSONObject(i));
            if(i==0){
                matchInfo.isFirst = true;
            }
            matchInfo.questionNumber = nextNumber;
            nextNumber++;
            questions.add(matchInfo);
        }
    }

    /**
     * Counts every parsed question across all groups; after one parse on a fresh object it equals
     * nextNumber minus 1.
     */
    public int getQuestionCount(){
        return questions.size();
    }

}
