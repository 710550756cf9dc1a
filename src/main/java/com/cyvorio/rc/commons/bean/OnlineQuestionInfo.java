/*
 * Turns a question-set response into a flat, ordered list of QuestionInfo entries plus the timing,
 * score and pk fields shown around them. parse uses the isExam flag to pick a reader: parseData
 * for exam payloads, or parseHomeworkInfo for homework payloads. parseHomeworkInfo reads top-level
 * fields and lets a nested "data" object override several of them. It then fills the question list
 * through parseQuestionList and the video lists, and last through parseCheckPoints, which rebuilds
 * the list into one idiom item per checkpoint. Compound items are flattened so their child entries
 * sit right after their parent, and most branches drop entries with no flagY, a "null" flagY or no
 * question text.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;

import com.hyena.framework.datacache.BaseObject;
import com.cyvorio.rc.commons.player.question.IdiomQuestionView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parseHomeworkInfo always creates a new questions list, and parseData creates one only when
 * questionList is present. confirmList is only ever appended to.
 */
public class OnlineQuestionInfo extends BaseObject implements Serializable {
    public List<QuestionInfo> questions;
    public List<QuestionTypeInfo> questionTypes;

    public String unitName;
    public String sectionName;
    public String homeworkId;
    /**
     * Stays true unless a homework payload sends a showResult other than 1; a missing key also
     * reads as 1.
     */
    public boolean showResult = true;
    public String sectionId;
    public int dayNo;
    public int tipsCount;
    // <!-- 历史最高分 -->
    public int bestStars;
    public int manualValue;
    public int maxManualValue;
    public int correctNum; // 答对题目数量
    public int sumNum; // 总共题目数量
    public int tipCardNum = 0;
    public int answerCardNum = 0;
    public boolean isMatch; // 正常匹配
    public boolean isExam;  // 考试
    public int homeworkType = 0;
    public boolean hasDotRead; // 点读相关
    public boolean hasCheckPoints; // 成语升级关卡
    public String audioUrl; // 点读mp3
    public String endAudioUrl; // 点读mp3
    public int gapTime;
    public int repeatTimes;
    public OnlinePoemReadInfo poemReadInfo;
    public int integral;
    public int coin;
    public boolean isSummerHoliday = false; // 寒暑假状态
    /**
     * Keeps -1 when the homework payload has no type key; the exam path never changes it.
     */
    public int type = -1;
    public ArrayList<DuplicateNameItem> confirmList = new ArrayList<>();
    /**
     * The -1 defaults of pkGradeId and gradeId last only until parseHomeworkInfo runs, because
     * optInt writes 0 there for a missing key.
     */
    public int pkGradeId = -1;
    public int gradeId = -1;
    public int pkRank;
    public int addIntegral;
    /**
     * Set only on the homework path, from the data object's allowTime divided by 1000, with 90 as
     * the fallback.
     */
    public int allowTime; // 答题时间限制
    public String pkStudentId;
    public String pkHomeworkId;
    public int matchTime;           // 答题时间
    /**
     * Read from the top level, then replaced by data.leftTime and then by a top-level mLeftTime,
     * each only when present; the last two apply only when a data object exists.
     */
    public long leftTime;
    public long examEndTime;
    public long startTime;
    public long currentTime;
    public int remainTime;
    public int levelType;
    public int questionNum; // 题目数量
    public String date;
    public int payStatus;
    /**
     * Taken from the data object, separately from the top-level isSummerHoliday, and this is the
     * flag parseCheckPoints uses for allowRetry.
     */
    public boolean isSummerHolidayInData = false; // 寒暑假状态
    public boolean buyAnalysis;
    public String lastVideo;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // When isAvailable is false after super.parse, no field of this class is read. Nothing in
        // this class assigns isExam, so it has to be set before parse for exam payloads to reach
        // parseData.
        if (isAvailable()) {
            if (isExam) {
                parseData(jsonObject);
            } else {
                parseHomeworkInfo(jsonObject);
            }
        }
    }

    /**
     * 转换作业数据
     */
    private void parseHomeworkInfo(JSONObject jsonObject) {
        // Top-level fields come first; the data branch below overwrites homeworkId, isMatch,
        // hasDotRead, matchTime and possibly leftTime, so the nested values win when both exist.
        manualValue = jsonObject.optInt("manualValue");
        maxManualValue = jsonObject.optInt("maxManualValue");
        // homeworkID is tried first, and homeworkId only when the first read comes back empty.
        homeworkId = jsonObject.optString("homeworkID");
        if (TextUtils.isEmpty(homeworkId)) {
            homeworkId = jsonObject.optString("homeworkId");
        }
        integral = jsonObject.optInt("integral");
        coin = jsonObject.optInt("coin");
        isMatch = jsonObject.optInt("isMatch") == 1;
        hasDotRead = jsonObject.optInt("hasDotReadQuestions") == 1;
        homeworkType = jsonObject.optInt("homeworkType");
        showResult = jsonObject.optInt("showResult", 1) == 1;
        matchTime = jsonObject.optInt("matchTime");
        // A missing, zero or negative matchTime becomes 180; the data branch applies the same
        // fallback to its own value.
        if(matchTime <= 0){
            matchTime = 180;
        }
        JSONArray confirmArray = jsonObject.optJSONArray("confirmList");
        // Each confirm entry becomes a DuplicateNameItem appended to confirmList; isCurrent is
        // true only for the integer 1.
        if(confirmArray != null && confirmArray.length() > 0){
            for (int i = 0; i < confirmArray.length(); i++) {
                JSONObject jsonObject1 = confirmArray.optJSONObject(i);
                DuplicateNameItem mItem = new DuplicateNameItem();
                mItem.mobile = jsonObject1.optString("mobile");
                mItem.username = jsonObject1.optString("username");
                mItem.studentId = jsonObject1.optInt("studentId");
                mItem.isCurrent = jsonObject1.optInt("isCurrent") == 1;
                confirmList.add(mItem);
            }
        }
        tipCardNum = jsonObject.optInt("tipCardNum");
        answerCardNum = jsonObject.optInt("answerCardNum");
        pkGradeId = jsonObject.optInt("pkGradeID");
        gradeId = jsonObject.optInt("gradeID");
        pkRank = jsonObject.optInt("pkRank");
        addIntegral = jsonObject.optInt("addIntegral");
        pkStudentId = jsonObject.optString("pkStudentID");
        pkHomeworkId = jsonObject.optString("pkHomeworkID");
        sectionId = jsonObject.optString("sectionID");
        buyAnalysis = jsonObject.optInt("buyAnalysis") == 1;
        // A fresh list is created here because parseQuestionList and the video loop append to
        // questions rather than creating it.
        questions = new ArrayList<>();
        leftTime = jsonObject.optLong("leftTime");
        // These has checks keep the field defaults (false and -1) when the keys are absent,
        // instead of letting optInt write 0.
        if (jsonObject.has("isSummerHoliday")) {
            isSummerHoliday = jsonObject.optInt("isSummerHoliday") == 1;
        }
        if (jsonObject.has("type")) {
            type = jsonObject.optInt("type", -1);
        }
        if (jsonObject.has("data")) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            // This read has no homeworkID fallback, so an empty data.homeworkId replaces a
            // top-level id.
            homeworkId = dataObject.optString("homeworkId");
            isMatch = dataObject.optInt("isMatch") == 1;
            hasDotRead = dataObject.optInt("hasDotReadQuestions") == 1;
            matchTime = dataObject.optInt("matchTime");
            if(matchTime <= 0){
                matchTime = 180;
            }
            questionNum = dataObject.optInt("questionNum");
            sectionName = dataObject.optString("sectionName");
            unitName = dataObject.optString("unitName");
            // Integer division: 90000 gives 90 and 1500 gives 1, while anything under 1000 gives 0
            // and then falls back to 90.
            allowTime = dataObject.optInt("allowTime") / 1000;
            if(allowTime <= 0){
                allowTime = 90;
            }
            levelType = dataObject.optInt("levelType");
            if (dataObject.has("leftTime")) {
                leftTime = dataObject.optLong("leftTime");
            }
            // mLeftTime sits on the outer object but is consulted only inside this branch, and
            // because it is read last it wins over both leftTime values.
            if (jsonObject.has("mLeftTime")) {
                leftTime = jsonObject.optLong("mLeftTime");
            }
            date = dataObject.optString("date");
            correctNum = dataObject.optInt("correctNum");
            payStatus = dataObject.optInt("payStatus");
            sumNum = dataObject.optInt("sumNum");
            tipsCount = dataObject.optInt("tipsCnt");
            bestStars = dataObject.optInt("bestStars");
            dayNo = dataObject.optInt("dayNo");
            isSummerHolidayInData = dataObject.optInt("isSummerHoliday") == 1;
            audioUrl = dataObject.optString("audioUrl");
            endAudioUrl = dataObject.optString("endAudioUrl");
            gapTime = dataObject.optInt("gapTime");
            repeatTimes = dataObject.optInt("repeatTimes");
            // Regular questions are appended before video questions, so video items always follow
            // them in the list.
            parseQuestionList(dataObject);
            if(dataObject.has("videoQuestionList")){
                JSONArray jsonArray = dataObject.optJSONArray("videoQuestionList");
                // Each video group adds its filtered questions in order. Only the first question
                // of a group gets the video in remark, so if that question fails the filter, no
                // entry of the group keeps the video.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    String video = object.optString("video");
                    if(object.has("questionList")){
                        JSONArray jsonArray1 = object.optJSONArray("questionList");
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            QuestionInfo questionInfo1 = new QuestionInfo(jsonArray1.optJSONObject(j));
                            if(j==0){
                                questionInfo1.remark = video;
                            }
                            if (TextUtils.isEmpty(questionInfo1.flagY) || TextUtils.equals("null",
                                    questionInfo1.flagY) || TextUtils.isEmpty(questionInfo1.question)) {

                            } else {
                                questions.add(questionInfo1);
                            }
                        }
                    }
                    // lastVideo ends as the video of the final group, e.g. groups A, B, C leave C,
                    // whether or not C had any questions.
                    if(i == jsonArray.length() - 1){
                        lastVideo = video;
                    }
                }
            }
            // Null type entries are skipped here, and questionTypes stays null when the key is
            // absent.
            if (dataObject.has("questionTypeList")) {
                questionTypes = new ArrayList<>();
                JSONArray questionTypeArray = dataObject.optJSONArray("questionTypeList");
                for (int i = 0; i < questionTypeArray.length(); i++) {
                    JSONObject tempObj = questionTypeArray.optJSONObject(i);
                    if (tempObj != null) {
                        QuestionTypeInfo mQuestionTypeInfo = new QuestionTypeInfo(tempObj);
                        questionTypes.add(mQuestionTypeInfo);
                    }
                }
            }

            // Must run after every question list above, because parseCheckPoints looks those
            // entries up by flagY and then discards the list.
            if (dataObject.has("checkPointMap")) {
                parseCheckPoints(dataObject.optJSONArray("checkPointMap"), isSummerHolidayInData);
            }
        } else {
            // Without a data object, only the top-level questionList is read, with the same filter
            // and no compound or video handling.
            JSONArray jsonArray = jsonObject.optJSONArray("questionList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempObj = jsonArray.optJSONObject(i);
                    if (tempObj != null) {
                        QuestionInfo mQuestionInfo = new QuestionInfo(tempObj);
                        // Drops entries that lack a flagY, carry the literal text "null" as flagY,
                        // or lack question text.
                        if (TextUtils.isEmpty(mQuestionInfo.flagY) || TextUtils.equals("null",
                                mQuestionInfo.flagY) || TextUtils.isEmpty(mQuestionInfo.question)) {

                        } else {
                            questions.add(mQuestionInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * 解析成语关卡，每个关卡生成一道题。
     */
    private void parseCheckPoints(JSONArray checkPoints, boolean blankInTips) {
        // A missing or empty checkpoint array leaves questions and hasCheckPoints untouched.
        if (checkPoints == null || checkPoints.length() == 0) {
            return;
        }

        hasCheckPoints = true;
        // Indexes the already parsed questions by flagY; when flagY values repeat, the later entry
        // wins.
        Map<String, QuestionInfo> questionMap = new HashMap<>();
        for (QuestionInfo questionInfo : questions) {
            questionMap.put(questionInfo.flagY, questionInfo);
        }
        // The flat list is replaced, so afterwards only checkpoint entries remain, one per
        // checkpoint in array order, each with type 41.
        questions = new ArrayList<>();
        for (int i = 0; i < checkPoints.length(); i++) {
            JSONObject checkPoint = checkPoints.optJSONObject(i);
            QuestionInfo pointQuestionInfo = new QuestionInfo();
            pointQuestionInfo.questionType = 41;
            pointQuestionInfo.idiomQuestionInfo = new IdiomQuestionView.IdiomQuestionInfo();
            fillIdiomCheckPoint(checkPoint, pointQuestionInfo.idiomQuestionInfo, questionMap);
            // blankInTips receives isSummerHolidayInData from the caller.
            pointQuestionInfo.idiomQuestionInfo.allowRetry = blankInTips;
            questions.add(pointQuestionInfo);
        }
    }

    private void fillIdiomCheckPoint(JSONObject checkPoint, IdiomQuestionView.IdiomQuestionInfo
            gameInfo, Map<String, QuestionInfo> questionMap) {
        // score, difficulty, lives and targetScore are copied from checkPointNo, tipsCount,
        // bestStars and dayNo, so those fields must already be parsed.
        gameInfo.score = checkPoint.optInt("checkPointNo");
        gameInfo.difficulty = tipsCount;
        gameInfo.lives = bestStars;
        gameInfo.targetScore = dayNo;
        // Each numeric id becomes a string to match the flagY keys, e.g. id 101 looks up "101".
        // Ids with no parsed question are skipped, so a checkpoint can end up with fewer answers
        // than ids.
        JSONArray flagYArray = checkPoint.optJSONArray("questionIds");
        for (int i = 0; i < flagYArray.length(); i++) {
            QuestionInfo questionInfo = questionMap.get(flagYArray.optInt(i) + "");
            if (questionInfo != null) {
                IdiomQuestionView.AnswerInfo answerInfo = new IdiomQuestionView.AnswerInfo();
                answerInfo.idiom = questionInfo.rightAnswer;
                answerInfo.blankId = questionInfo.flagY;
                gameInfo.answers.add(answerInfo);
            }
        }
        // Shuffling runs once, after all answers have been added.
        gameInfo.shuffleChoices();
    }

    protected void parseQuestionList(JSONObject dataObject) {
        // Appends to questions, so the caller has to create that list first; nothing happens when
        // questionList is absent.
        if (dataObject == null || !dataObject.has("questionList")) {
            return;
        }
        // countTwo numbers only the compound groups (types 13, 56, 36, 44 and 43) from 0 in list
        // order; other types do not advance it.
        int countTwo = 0;
        JSONArray jsonArray = dataObject.optJSONArray("questionList");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                QuestionInfo mQuestionInfo = new QuestionInfo(jsonObject);
                if (mQuestionInfo.questionType == 13 || mQuestionInfo.questionType == 56 || mQuestionInfo.questionType == 36 || mQuestionInfo.questionType == 44) {
                    if (TextUtils.isEmpty(mQuestionInfo.flagY) || TextUtils.equals("null", mQuestionInfo.flagY) || TextUtils.isEmpty(mQuestionInfo.question)) {

                    } else {
                        mQuestionInfo.countTwo = countTwo;
                        countTwo++;
                        questions.add(mQuestionInfo);
                        // Child entries follow their parent directly in the flat list.
                        if (mQuestionInfo.subQuestions != null) {
                            questions.addAll(mQuestionInfo.subQuestions);
                        }
                    }
                } else if (mQuestionInfo.questionType == 43) {
                    if (TextUtils.isEmpty(mQuestionInfo.flagY) || TextUtils.equals("null", mQuestionInfo.flagY) || TextUtils.isEmpty(mQuestionInfo.question)) {
                    } else {
                        mQuestionInfo.countTwo = countTwo;
                        countTwo++;
                        // Type 43 expands into the parent (readPartType 1), then each
                        // readQuestions entry (2), then a synthetic entry carrying the parent's
                        // text (3), then the subQuestions.
                        mQuestionInfo.readPartType = 1;
                        questions.add(mQuestionInfo);
                        if (mQuestionInfo.readQuestions != null) {
                            for (int j = 0; j < mQuestionInfo.readQuestions.size(); j++) {
                                QuestionInfo readQuestion = mQuestionInfo.readQuestions.get(j);
                                readQuestion.readPartType = 2;
                                questions.add(readQuestion);
                            }
                        }
                        QuestionInfo contentQuestionInfo = new QuestionInfo();
                        // The synthetic flagY appends six zeros, e.g. "57" becomes "57000000", so
                        // it differs from the parent's flagY.
                        contentQuestionInfo.flagY = mQuestionInfo.flagY + "000000";
                        contentQuestionInfo.question = mQuestionInfo.question;
                        contentQuestionInfo.questionType = mQuestionInfo.questionType;
                        contentQuestionInfo.readPartType = 3;
                        questions.add(contentQuestionInfo);
                        if (mQuestionInfo.subQuestions != null) {
                            questions.addAll(mQuestionInfo.subQuestions);
                        }
                    }
                } else if (mQuestionInfo.questionType == 48 || mQuestionInfo.questionType == 67) {
                    // No flagY or text filter applies here. poemReadInfo is replaced for each type
                    // 48 or 67 item, so only the last one's content is kept, and the question text
                    // must parse as a JSON object.
                    poemReadInfo = new OnlinePoemReadInfo();
                    try {
                        poemReadInfo.parseContent(new JSONObject(mQuestionInfo.question), mQuestionInfo.questionType);
                        if (poemReadInfo.modules != null) {
                            // The list size before module 0 is added is the index where module 0
                            // lands, so later modules point their parentQuestion at that entry.
                            int firstModuleIndex = questions.size();
                            for (int k = 0; k < poemReadInfo.modules.size(); k++) {
                                OnlinePoemReadInfo.PoemModule module = poemReadInfo.modules.get(k);
                                QuestionInfo info = new QuestionInfo();
                                info.poemModule = module;
                                info.questionType = mQuestionInfo.questionType;
                                if (k == 0) {
                                    info.flagY = mQuestionInfo.flagY;
                                    questions.add(info);
                                } else {
                                    // Later modules get flagY + "000000" + k, e.g. "57" with k = 2
                                    // gives "570000002".
                                    info.flagY = mQuestionInfo.flagY + "000000" + k;
                                    //将大题作为子题的父题传给其子题
                                    info.parentQuestion = questions.get(firstModuleIndex);
                                    List<QuestionInfo> subInfos = buildPoemQuestions(module, info, mQuestionInfo.subQuestions);
                                    // A later module is added only when at least one of its
                                    // questionNos matched a subquestion; its matches go both into
                                    // the flat list and into module.questions.
                                    if (!subInfos.isEmpty()) {
                                        questions.add(info);
                                        questions.addAll(subInfos);
                                        module.questions.addAll(subInfos);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // On malformed content the trace is printed, and entries already added for
                        // earlier modules remain in the list.
                        e.printStackTrace();
                    }
                } else if (mQuestionInfo.questionType == 62) {
                    // Types 62 and 66 contribute only their subQuestions: the parent itself is not
                    // added and no filter is applied.
                    if (mQuestionInfo.subQuestions != null) {
                        questions.addAll(mQuestionInfo.subQuestions);
                    }
                } else if (mQuestionInfo.questionType == 66) {
                    if (mQuestionInfo.subQuestions != null) {
                        questions.addAll(mQuestionInfo.subQuestions);
                    }
                } else {
                    if (TextUtils.isEmpty(mQuestionInfo.flagY) || TextUtils.equals("null", mQuestionInfo.flagY) || TextUtils.isEmpty(mQuestionInfo.question)) {

                    } else {
                        questions.add(mQuestionInfo);
                    }
                }
            }
        }
    }
    /**
     * Keeps the module's questionNos order, tags each match with the module title as sectionName
     * and with parentInfo as parent, and drops numbers that match nothing.
     */
    private ArrayList<QuestionInfo> buildPoemQuestions(OnlinePoemReadInfo.PoemModule module, QuestionInfo parentInfo, List<QuestionInfo> subQuestions) {
        ArrayList<QuestionInfo> list = new ArrayList<>();
        for (int j = 0; j < module.questionNos.size(); j++) {
            QuestionInfo subInfo = findQuestionByNo(subQuestions, module.questionNos.get(j));
            if (subInfo != null) {
                subInfo.sectionName = module.title;
                subInfo.parentQuestion = parentInfo;
                list.add(subInfo);
            }
        }
        return list;
    }

    /**
     * Returns the first entry whose questionNo string equals the number, e.g. 3 matches "3" but
     * not "03"; returns null when nothing matches.
     */
    private QuestionInfo findQuestionByNo(List<QuestionInfo> questionInfos, int no) {
        QuestionInfo result = null;
        for (QuestionInfo info : questionInfos) {
            if (info.questionNo.equals(String.valueOf(no))) {
                result = info;
                break;
            }
        }
        return result;
    }

    /**
     * Reads from data when that object is present, otherwise from the root object itself.
     */
    protected void parseData(JSONObject jsonObject) {
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject == null) {
            dataObject = jsonObject;
        }
        if (dataObject == null) {
            return;
        }
        JSONArray jsonArray = dataObject.optJSONArray("questionList");
        // questions is replaced only when questionList exists; otherwise any earlier list stays.
        if (jsonArray != null) {
            questions = new ArrayList<>();
            int countTwo = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                // The second argument is the 1-based position in the raw array, counted before
                // filtering, so dropped entries still use up a number.
                QuestionInfo mQuestionInfo = new QuestionInfo(jsonArray.optJSONObject(i), i + 1);
                // Uses the same compound grouping as parseQuestionList. Types 43, 48, 67, 62 and
                // 66 get no special layout here and go through the plain filter.
                if (mQuestionInfo.questionType == 13 || mQuestionInfo.questionType == 56 || mQuestionInfo.questionType == 44 || mQuestionInfo.questionType == 36) {
                    if (TextUtils.isEmpty(mQuestionInfo.flagY) || TextUtils.equals("null", mQuestionInfo.flagY) || TextUtils.isEmpty(mQuestionInfo.question)) {

                    } else {
                        mQuestionInfo.countTwo = countTwo;
                        countTwo++;
                        questions.add(mQuestionInfo);
                        //复合题的子题
                        if (mQuestionInfo.subQuestions != null) {
                            questions.addAll(mQuestionInfo.subQuestions);
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(mQuestionInfo.flagY) || TextUtils.equals("null", mQuestionInfo.flagY) || TextUtils.isEmpty(mQuestionInfo.question)) {

                    } else {
                        questions.add(mQuestionInfo);
                    }
                }
            }

        }

        JSONArray questionTypeArray = dataObject.optJSONArray("questionTypeList");
        if (questionTypeArray != null) {
            questionTypes = new ArrayList<>();
            for (int i = 0; i < questionTypeArray.length(); i++) {
                QuestionTypeInfo mQuestionTypeInfo = new QuestionTypeInfo(questionTypeArray.optJSONObject(i));
                questionTypes.add(mQuestionTypeInfo);
            }
        }

        // When both exam and examInfo exist, examInfo is read second and its values win; matchTime
        // here has no 180 fallback.
        if (dataObject.has("exam")) {
            JSONObject examInfo = dataObject.optJSONObject("exam");
            matchTime = examInfo.optInt("duration");
            remainTime = examInfo.optInt("remainTime");
            examEndTime = examInfo.optLong("examEndTime");
            startTime = examInfo.optLong("startTime");
            currentTime = examInfo.optLong("currentTime");
        }
        if(dataObject.has("examInfo")){
            JSONObject examInfo = dataObject.optJSONObject("examInfo");
            matchTime = examInfo.optInt("examDuration");
            remainTime = examInfo.optInt("examOverLeftTime");
            examEndTime = examInfo.optLong("examEndTime");
            startTime = examInfo.optLong("startTime");
            currentTime = examInfo.optLong("currentTime");
        }
    }
}
