/*
 * Builds a voice-question view of a QuestionInfo. copyFromQuestion copies fields across, then
 * parses the question JSON. Exam types 37 to 40 go into examVoiceInfo and every other type into
 * voiceInfo, so a call sets only one of the two. The parse methods can also be called directly
 * with a JSON string. EnExamVoiceInfo extends EnVoiceInfo and reuses its audioUrl and englishRead
 * for the exam audio and reading text.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnVoiceQuestionInfo implements Serializable {
    public String questionId;
    public int orderNo;
    public String audioUrl;
    public String title;
    public int questionType;
    public String questionJson;
    public String remark;
    public List<EnVoiceQuestionInfo> subQuestions = new ArrayList<EnVoiceQuestionInfo>();
    public List<AnswerInfo> answers;
    public int paperNo;
    public String role;
    public String imageUrl;
    public boolean hasParent;
    public boolean hasSub;
    public EnVoiceInfo voiceInfo;
    public String packName;
    public EnQuestionInfo.UserInfo user;
    public String partnerAudioUrl;
    public int sortNo;
    public boolean isMine;
    public boolean showAnswer = false;
    public int itemCount;
    public int questionGroup;
    public String questionTypeName;
    public EnExamVoiceInfo examVoiceInfo;

    /**
     * Fields are taken by assignment, not by matching names: for example title comes from
     * analysis, questionTypeName from answer and questionGroup from finalScore. answers shares the
     * rightAnswers list reference rather than a copy. Returns this so the call can be chained
     * after construction.
     */
    public EnVoiceQuestionInfo copyFromQuestion(QuestionInfo questionInfo){
        this.questionId = questionInfo.questionId;
        this.questionType = questionInfo.questionType;
        this.answers = questionInfo.rightAnswers;
        this.title = questionInfo.analysis;
        this.questionTypeName = questionInfo.answer;
        this.questionGroup = questionInfo.finalScore;
        this.packName = questionInfo.appraise;
        this.role =  questionInfo.colorNote;
        this.paperNo = questionInfo.subject;
        this.partnerAudioUrl = questionInfo.shortQuestion;
        this.questionJson = questionInfo.question;
        isMine = questionInfo.isOwn;
        if(isExamQuestionType(questionInfo)){
            // sortNo exists only on EnQuestionInfo, so for other QuestionInfo instances it stays
            // as it was.
            if(questionInfo instanceof EnQuestionInfo) {
                this.sortNo = ((EnQuestionInfo) questionInfo).sortNo;
            }
            this.parseExamVoiceInfo(questionInfo.question);
        } else {
            this.parseVoiceInfo(questionInfo.question);
        }
        return this;
    }

    // 考试类题型使用 EnExamVoiceInfo 解析
    protected boolean isExamQuestionType(QuestionInfo info){
       return info.questionType == 39
               || info.questionType == 38
               || info.questionType == 37
               || info.questionType == 40;
    }

    /**
     * Empty input leaves examVoiceInfo untouched. Otherwise a new object is assigned before
     * parsing, so malformed JSON leaves an empty EnExamVoiceInfo in place of any earlier one.
     * Missing keys give empty strings or 0.
     */
    public void parseExamVoiceInfo(String json){
        if(!TextUtils.isEmpty(json)){
            this.examVoiceInfo = new EnExamVoiceInfo();
            try {
                JSONObject jsonObject = new JSONObject(json);
                this.examVoiceInfo.guideText = jsonObject.optString("guide_text");
                this.examVoiceInfo.guideAudio = jsonObject.optString("guide_audio");
                this.examVoiceInfo.img = jsonObject.optString("img");
                this.examVoiceInfo.answerTime = jsonObject.optInt("answer_time");
                // The exam audio comes from english_audio and is stored in the inherited audioUrl.
                this.examVoiceInfo.audioUrl = jsonObject.optString("english_audio");
                this.examVoiceInfo.readTime = jsonObject.optInt("read_time");
                this.examVoiceInfo.englishText = jsonObject.optString("english_text");
                this.examVoiceInfo.englishRead = jsonObject.optString("english_read");

                // english_read is read twice. When it is a JSON array, englishRead holds the
                // array's JSON text and englishReadList holds its elements. When it is a plain
                // string, englishRead holds it and englishReadList stays null.
                JSONArray jsonArray = jsonObject.optJSONArray("english_read");
                if (jsonArray != null) {
                    this.examVoiceInfo.englishReadList = new ArrayList<String>();
                    for (int i = 0;i < jsonArray.length();i++) {
                        this.examVoiceInfo.englishReadList.add(jsonArray.optString(i));
                    }
                }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Same pattern for the non-exam shape; start_time and end_time are read as longs and default
     * to 0.
     */
    public void parseVoiceInfo(String json) {
        if(!TextUtils.isEmpty(json)) {
            this.voiceInfo = new EnVoiceInfo();
            try {
                JSONObject jsonObject = new JSONObject(json);
                this.voiceInfo.type = jsonObject.optString("type");
                this.voiceInfo.role = jsonObject.optString("role");
                this.voiceInfo.roleImg = jsonObject.optString("role_img");
                this.voiceInfo.englishRead = jsonObject.optString("english_read");
                this.voiceInfo.audioUrl = jsonObject.optString("audio_url");
                this.voiceInfo.chineseText = jsonObject.optString("chinese_text");
                this.voiceInfo.startTime = jsonObject.optLong("start_time");
                this.voiceInfo.endTime = jsonObject.optLong("end_time");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public static class EnExamVoiceInfo extends EnVoiceInfo {
        public String guideText;
        public String guideAudio;
        public String img;
        public int answerTime;
        public int readTime;
        public String englishText;
        public List<String> englishReadList;
    }

    public static class EnVoiceInfo implements  Serializable {
        public String type;
        public String role;
        public String roleImg;
        public String englishRead;
        public String audioUrl;
        public String chineseText;
        public long startTime;
        public long endTime;
    }
}
