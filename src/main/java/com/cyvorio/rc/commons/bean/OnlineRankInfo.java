/*
 * Turns a class ranking response into counts, the caller's own rank entry, a ranked user list,
 * optional questions and an optional homework summary. parse first unwraps a "data" object. It
 * then reads the counts and myInfo from "homeworkInfo" when present, or from the root otherwise,
 * and fills the ranked list from the first non-empty of three candidate arrays. parseRankUser is
 * the shared static reader for one user, used for myInfo and for every list entry, and it accepts
 * alternate key spellings for several fields.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * After parse, questions and homeworkInfo stay null when their keys are missing, while rankList is
 * always a list, possibly empty.
 */
public class OnlineRankInfo extends BaseObject {
    public OnlineHomeworkInfo.HomeworkInfo homeworkInfo;
    public String className;
    public int studentNum;
    public int submitNum;
    public int articleNum;
    public List<RankUserInfo> rankList;
    public RankUserInfo myInfo;
    public List<QuestionInfo> questions;

    public static class RankUserInfo implements Serializable {
        public String rank; // 排名
        public String headPhoto; // 头像
        public String headPhotoFrame; // 当前边框
        public String userName; // 名字
        public String school; // 学校
        public String gradeId; // 年级id
        public String gradeName; // 年级
        public String gradeIcon; // 年级图标
        /**
         * Stays -1 when the integral key is absent, so it can be told apart from a sent 0.
         */
        public int integral = -1; // 积分
        public float rightRate; // 正确率
        public String className; // 班级名称
        public String teacherName; // 老师名字
        public int addTime;
        public boolean isVip; // 是否是VIP
        public String city; // 城市
        public String sectionId; // 章节id
        public String studentId; // 学生id
        public int pkAddIntegral; // pk增加积分
        public int spendTime; // pk用时
        public int winTimes; // 连胜
        /**
         * parseRankUser always overwrites this, using 0 when the key is missing, so -1 survives
         * only on instances not built by it.
         */
        public int leftMonthTime = -1;
        public int vipType; // vip类型
        public String backgroundUrl; // 背景图地址
        public boolean sticky; // 是否是pk置顶排行
        public OnlineClassRankInfo.HonorObject frameHonor; //头像框
        public OnlineClassRankInfo.HonorObject backgroundHonor; //背景
        public OnlineClassRankInfo.HonorObject themeHonor; //主题
    }

    /**
     * headPhoto, userName, gradeId, sectionId and studentId each try a primary key and fall back
     * to a second key only when the first reads empty, e.g. no headPhoto but a headIcon present
     * uses headIcon.
     */
    public static RankUserInfo parseRankUser(JSONObject dataObj) {
        RankUserInfo rankUserInfo = new RankUserInfo();
        rankUserInfo.rank = dataObj.optString("rank");
        rankUserInfo.headPhoto = dataObj.optString("headPhoto");
        if (TextUtils.isEmpty(rankUserInfo.headPhoto)) {
            rankUserInfo.headPhoto = dataObj.optString("headIcon");
        }
        rankUserInfo.headPhotoFrame = dataObj.optString("headPhotoFrame");
        rankUserInfo.vipType = dataObj.optInt("vipType");
        rankUserInfo.userName = dataObj.optString("userName");
        if (TextUtils.isEmpty(rankUserInfo.userName)) {
            rankUserInfo.userName = dataObj.optString("studentName");
        }
        rankUserInfo.gradeId = dataObj.optString("gradeID");
        if (TextUtils.isEmpty(rankUserInfo.gradeId)) {
            rankUserInfo.gradeId = dataObj.optString("gradeId");
        }
        rankUserInfo.gradeName = dataObj.optString("gradeName");
        rankUserInfo.gradeIcon = dataObj.optString("gradeIcon");
        if (dataObj.has("integral")) {
            rankUserInfo.integral = dataObj.optInt("integral");
        }
        rankUserInfo.school = dataObj.optString("school");
        // optDouble yields NaN for a missing key, so rightRate is NaN rather than 0 when absent.
        rankUserInfo.rightRate = (float) dataObj.optDouble("rightRate");
        rankUserInfo.sectionId = dataObj.optString("sectionID");
        if (TextUtils.isEmpty(rankUserInfo.sectionId)) {
            rankUserInfo.sectionId = dataObj.optString("sectionId");
        }
        rankUserInfo.studentId = dataObj.optString("studentID");
        if (TextUtils.isEmpty(rankUserInfo.studentId)) {
            rankUserInfo.studentId = dataObj.optString("studentId");
        }
        rankUserInfo.pkAddIntegral = dataObj.optInt("pkAddIntegral");
        rankUserInfo.winTimes = dataObj.optInt("winTimes");
        rankUserInfo.className = dataObj.optString("className");
        rankUserInfo.teacherName = dataObj.optString("teacherName");
        rankUserInfo.spendTime = dataObj.optInt("spendTime");
        rankUserInfo.addTime = dataObj.optInt("addTime");
        rankUserInfo.isVip = dataObj.optInt("isVip") == 1;
        rankUserInfo.city = dataObj.optString("city");
        rankUserInfo.leftMonthTime = dataObj.optInt("leftMonthTime");
        rankUserInfo.backgroundUrl = dataObj.optString("backgroundUrl");
        rankUserInfo.sticky = dataObj.optInt("sticky") == 1;
        // Each honor object is built only when its JSON object exists, and is given a fixed type:
        // 1 for frame, 3 for background, 2 for theme.
        if (dataObj.optJSONObject("frameObj") != null) {
            rankUserInfo.frameHonor = new OnlineClassRankInfo.HonorObject(dataObj.optJSONObject("frameObj"));
            rankUserInfo.frameHonor.type = 1;
        }
        if (dataObj.optJSONObject("backgroundObj") != null) {
            rankUserInfo.backgroundHonor = new OnlineClassRankInfo.HonorObject(dataObj.optJSONObject("backgroundObj"));
            rankUserInfo.backgroundHonor.type = 3;
        }
        if (dataObj.optJSONObject("themeObj") != null) {
            rankUserInfo.themeHonor = new OnlineClassRankInfo.HonorObject(dataObj.optJSONObject("themeObj"));
            rankUserInfo.themeHonor.type = 2;
        }
        return rankUserInfo;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // After this, the local jsonObject points at data when it exists, so every later lookup,
        // including homeworkInfo and the lists, happens inside it.
        if (jsonObject.optJSONObject("data") != null) {
            jsonObject = jsonObject.optJSONObject("data");
        }
        // The counts and myInfo come from homeworkInfo when present, otherwise from the same level
        // as the lists.
        JSONObject dataObj = jsonObject.optJSONObject("homeworkInfo");
        if (dataObj == null) {
            dataObj = jsonObject;
        }
        className = dataObj.optString("className");
        studentNum = dataObj.optInt("studentNum");
        articleNum = dataObj.optInt("articleNum");
        // has() picks the first present key in the order tijiaoNum, commitCnt, submitNum, even
        // when its value is 0.
        if (dataObj.has("tijiaoNum")) {
            submitNum = dataObj.optInt("tijiaoNum");
        } else if (dataObj.has("commitCnt")) {
            submitNum = dataObj.optInt("commitCnt");
        } else {
            submitNum = dataObj.optInt("submitNum");
        }
        // myInfo is parsed from the same object as the counts, not from the ranked list.
        myInfo = parseRankUser(dataObj);
        JSONObject myObject = jsonObject.optJSONObject("personalData");
        if (myObject != null) {
            // Applied only when personalData exists. optInt truncates, e.g. 87.9 becomes 87, and
            // replaces the float rate set by parseRankUser.
            myInfo.rightRate = myObject.optInt("rightRate");
        }
        // The list comes from list, then commitRank, then studentList, each tried only when the
        // previous one is missing or empty.
        JSONArray rankArray = jsonObject.optJSONArray("list");
        if (rankArray == null || rankArray.length() == 0) {
            rankArray = jsonObject.optJSONArray("commitRank");
        }
        if (rankArray == null || rankArray.length() == 0) {
            rankArray = jsonObject.optJSONArray("studentList");
            if (rankArray != null) {
                // Only in the studentList case is studentNum replaced by that array's length.
                studentNum = rankArray.length();
            }
        }
        rankList = new ArrayList<>();
        if (rankArray != null) {
            for (int i = 0; i < rankArray.length(); i++) {
                JSONObject rankObject = rankArray.optJSONObject(i);
                if (rankObject != null) {
                    rankList.add(parseRankUser(rankObject));
                }
            }
        }
        // questions is created only for a non-empty questionList and keeps every entry without
        // filtering.
        JSONArray questionArray = jsonObject.optJSONArray("questionList");
        if (questionArray != null && questionArray.length() > 0) {
            questions = new ArrayList<>();
            for (int i = 0; i < questionArray.length(); i++) {
                QuestionInfo mQuestionInfo = new QuestionInfo(questionArray.optJSONObject(i));
                questions.add(mQuestionInfo);
            }
        }
        // Looked up again on the unwrapped object, so homeworkInfo is built only when that key
        // exists; the earlier fallback to the root does not apply here.
        JSONObject homeWorkObj = jsonObject.optJSONObject("homeworkInfo");
        if (homeWorkObj != null) {
            homeworkInfo = new OnlineHomeworkInfo.HomeworkInfo();
            homeworkInfo.subject = homeWorkObj.optInt("subject");
            homeworkInfo.homeworkType = homeWorkObj.optInt("homeworkType");
            // Tries homeworkID first, then homeworkId, then the outer object's homeworkId when
            // both are empty.
            homeworkInfo.homeworkId = TextUtils.isEmpty(homeWorkObj.optString("homeworkID")) ? homeWorkObj.optString("homeworkId") : homeWorkObj.optString("homeworkID");
            if (TextUtils.isEmpty(homeworkInfo.homeworkId)) {
                homeworkInfo.homeworkId = jsonObject.optString("homeworkId");
            }
            homeworkInfo.pubTime = homeWorkObj.optLong("pubTime");
            homeworkInfo.sectionName = homeWorkObj.optString("sectionName");
            if (TextUtils.isEmpty(homeworkInfo.sectionName)) {
                homeworkInfo.sectionName = homeWorkObj.optString("title");
            }
            homeworkInfo.rightRate = (float) homeWorkObj.optDouble("rightRate");
            homeworkInfo.questionNum = homeWorkObj.optInt("questionNum");
            homeworkInfo.homeworkNum = homeWorkObj.optInt("homeworkNum");
            // Unlike the outer submitNum, this reads only tijiaoNum.
            homeworkInfo.submitNum = homeWorkObj.optInt("tijiaoNum");
            homeworkInfo.groupClassId = homeWorkObj.optString("groupClassId");
            homeworkInfo.groupName = homeWorkObj.optString("groupName");
            homeworkInfo.className = homeWorkObj.optString("className");
            homeworkInfo.hasVoice = homeWorkObj.optInt("hasVoice");
            homeworkInfo.teacherName = homeWorkObj.optString("teacherName");
            homeworkInfo.showRed = homeWorkObj.optInt("showRed") == 1;
            homeworkInfo.isToday = homeWorkObj.optInt("isToday") == 1;
            homeworkInfo.status = homeWorkObj.optInt("status");
            homeworkInfo.matchStatus = homeWorkObj.optInt("matchStatus");
            homeworkInfo.matchName = homeWorkObj.optString("matchName");
            homeworkInfo.matchTime = homeWorkObj.optInt("matchTime");
            homeworkInfo.questionType = homeWorkObj.optString("questionType");
            // An empty questionType becomes the string "0".
            if (TextUtils.isEmpty(homeworkInfo.questionType)) {
                homeworkInfo.questionType = "0";
            }
            homeworkInfo.examId = homeWorkObj.optString("examId");
            homeworkInfo.examDuration = homeWorkObj.optLong("examDuration");
            // Multiplied by 1000 after reading, e.g. 30 becomes 30000; the other exam times are
            // kept as sent.
            homeworkInfo.examPreLeftTime = homeWorkObj.optLong("examPreLeftTime") * 1000;
            homeworkInfo.examTime = homeWorkObj.optLong("examTime");
            homeworkInfo.examTitle = homeWorkObj.optString("examTitle");
            homeworkInfo.examStatus = homeWorkObj.optInt("examStatus");
            homeworkInfo.examRate = homeWorkObj.optString("examRate");
            homeworkInfo.addCoin = homeWorkObj.optString("addCoin");
            homeworkInfo.personalQuestionCount = homeWorkObj.optInt("personalQusCount");
            homeworkInfo.endTime = homeWorkObj.optLong("endTime");
            homeworkInfo.overTimeFlag = homeWorkObj.optInt("overTimeFlag", 0);
            // These counts fall back to -1 when absent, so they differ from a sent 0.
            homeworkInfo.toDoCount = homeWorkObj.optInt("toDoCnt", -1);
            homeworkInfo.overTimeCount = homeWorkObj.optInt("overTimeCnt", -1);
            homeworkInfo.onTime = homeWorkObj.optInt("onTime");
            homeworkInfo.content = homeWorkObj.optString("content");
            homeworkInfo.difficulty = homeWorkObj.optInt("difficulty");
            homeworkInfo.videoName = homeWorkObj.optString("videoName");
            homeworkInfo.videoUrl = homeWorkObj.optString("videoUrl");
            homeworkInfo.source = homeWorkObj.optString("source");
            homeworkInfo.videoCoverImg = homeWorkObj.optString("videoCoverImg");
            JSONArray knowledgesArray = homeWorkObj.optJSONArray("knowledges");
            // knowledges is always a list, empty when the array is missing.
            List<String> knowledges = new ArrayList<>();
            if(knowledgesArray != null){
                for (int i = 0; i < knowledgesArray.length(); i++) {
                    knowledges.add(knowledgesArray.optString(i));
                }
            }
            homeworkInfo.knowledges = knowledges;
            homeworkInfo.addIntegral = homeWorkObj.optInt("addIntegral");
            homeworkInfo.spendTime = homeWorkObj.optInt("spendTime");
            homeworkInfo.rank = homeWorkObj.optInt("rank");
            homeworkInfo.teacherName = homeWorkObj.optString("teacherName");
            homeworkInfo.voiceUrl = homeWorkObj.optString("voiceUrl");
            homeworkInfo.voiceDuration = homeWorkObj.optInt("voiceDuration");

            // ocrInfo is set only when the ocrInfo value is a JSON object.
            if (homeWorkObj.has("ocrInfo")) {
                JSONObject ocrObject = homeWorkObj.optJSONObject("ocrInfo");
                if (ocrObject != null) {
                    homeworkInfo.ocrInfo = new OnlineHomeworkInfo.OcrInfo(ocrObject);
                }
            }
        }
    }
}
