/*
 * Parses an exam result response. The base class handles its part first. The data object then
 * supplies the answer summary, the text, the list of answered questions and, when present, stem
 * information used to number sub-questions. parse must run before the fields are read, and each
 * call rebuilds questionList. showRightAnswer is read from the summary before the questions, so
 * every kept question gets the same flag.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 结果页面里答案的数据
 */
public class ExamResultInfo extends ThroughResultInfo implements Serializable {
    /**
     * 是否含有答案
     **/
    public boolean hasAnswer;
    /**
     * 测验标题
     **/
    public String title;
    public String text;
    public String startTime;
    public String finishTime;
    public int duration;
    public int questionNum;
    /** 提交测验学生数量 */
    public int submitStudentNum;
    public String rate;
    public int rightQuestionNum;
    public int totalScore;
    public boolean isResit;

    private boolean showRightAnswer;

    public List<QuestionInfo> questionList;
    private JSONObject stemInfo;

    @Override
    public void parse(JSONObject originalInfo) {
        super.parse(originalInfo);
        if (originalInfo != null) {
            JSONObject data = originalInfo.optJSONObject("data");
            if (data != null) {
                JSONObject answerInfo = data.optJSONObject("answer");
                if (answerInfo != null) {
                    // Set only when data holds an answer object; without one, every summary field
                    // keeps its previous value.
                    hasAnswer = true;
                    this.title = answerInfo.optString("title");
                    this.startTime = answerInfo.optString("startTime");
                    this.finishTime = answerInfo.optString("finishTime");
                    this.duration = answerInfo.optInt("duration");
                    this.questionNum = answerInfo.optInt("questionNum");
                    this.submitStudentNum = answerInfo.optInt("submitStudentNum");
                    this.rate = answerInfo.optString("rate");
                    this.rightRate = answerInfo.optInt("rightRate");
                    this.spendTime = answerInfo.optInt("spendTime");
                    this.integral = answerInfo.optInt("integral");
                    this.rightQuestionNum = answerInfo.optInt("rightQuestionNum");
                    this.totalScore = answerInfo.optInt("totalScore");
                    this.isResit = answerInfo.optInt("isResit") ==1;
                    // Must be set before parseQuestions below, which copies it into each question.
                    this.showRightAnswer = answerInfo.optInt("showRightAnswer") ==1;
                    if (answerInfo.has("box")) {
                        this.boxInfo = new BoxInfo(answerInfo.optJSONObject("box"));
                    }
                    if (answerInfo.has("integralLevel")) {
                        this.levelUpgradeInfo = new LevelUpgradeInfo(answerInfo.optJSONObject("integralLevel"));
                    }
                }
                this.text = data.optString("text");

                JSONArray jsonArray = data.optJSONArray("examAnswerList");
                // Replaced even when examAnswerList is missing, which leaves an empty list.
                this.questionList = new ArrayList<QuestionInfo>();
                parseQuestions(jsonArray);
                if (data.has("stemInfoList")) {
                    stemInfo = data.optJSONObject("stemInfoList");
                    // stemInfo itself is only stored; numbering runs only when the stemInfoList
                    // key exists.
                    assignGroupIndexes();
                }
            }
        }
    }

    protected void parseQuestions(JSONArray array) {
        if (array != null) {
            for(int i=0; i < array.length(); i++) {
                QuestionInfo questionInfo = new QuestionInfo(array.optJSONObject(i));
                // A question is kept only when its id is non-empty and not the text null, and its
                // question body is non-empty.
                if(!TextUtils.isEmpty(questionInfo.questionId) && !TextUtils.equals("null",questionInfo.questionId) && !TextUtils.isEmpty(questionInfo.question)) {
                    questionInfo.showRightAnswer = showRightAnswer;
                    questionList.add(questionInfo);
                }
            }
        }
    }


    /**
     * 为同一题干下的连续子题分配序号
     **/
    private void assignGroupIndexes() {
        // Numbering restarts at 0 whenever a stem id differs from the previous question's, so ids
        // A, A, B, A give subIndex 0, 1, 0, 0; only neighbouring questions are compared.
        if (this.questionList == null || this.questionList.size() == 0)
            return;

        for (int i = 0; i < this.questionList.size(); i++) {
            if (i != 0 && this.questionList.get(i).stemInfoId.equals(this.questionList.get(i - 1).stemInfoId)) {
                this.questionList.get(i).subIndex = this.questionList.get(i - 1).subIndex + 1;
            } else {
                this.questionList.get(i).subIndex = 0;
            }
        }
    }
}
