/*
 * Models one question and fills it from a server JSON object, reading many keys with fallbacks and
 * defaults. Both JSON constructors call parse. It reads the common fields and recursively builds
 * child questions. Then a labeled block uses bookerQuestionType or questionType to decide how
 * answers, choices and scores are read. After that block it derives placeholder blanks, the color
 * note, spelling scores and question-pack details, several of which use fields set earlier, so the
 * order of steps inside parse matters. Static helpers turn answer and option JSON strings into
 * AnswerInfo and ChoiceInfo lists and never return null.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;
import android.util.Log;

import com.hyena.framework.bean.KeyValuePair;
import com.hyena.framework.security.MD5Util;
import com.cyvorio.rc.commons.player.question.IdiomQuestionView;
import com.cyvorio.rc.commons.xutils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题目信息
 */
public class QuestionInfo implements Serializable {

    /**
     * 题型列表
     */
    public static final int[] QUESTION_TYPES = {0, 1, 2, 3, 4, 5, 6, 8, 11, 12, 10, 7, 13, 15, 16, 17, 22, 21, 18,
            19, 20, 23, 24, 25, 26, 27, 28, 30, 29, 33, 31, 34, 41, 32, 37, 38, 39, 40, 43, 45, 46, 47, 48, 49, 54, 50,
            51, 52, 53, 56, 57, 60, 61, 62, 63, 64, 65, 67, 74, 73, 36, 44, 75, 72, 71};

    /**
     * 数学阅读标记
     */
    public static int TYPE_MATH_READING = 1;
    /**
     * 来源类型
     */
    public int sourceType;

    /**
     * 做题正误
     */
    public int isCorrect;

    /**
     * 题目ID
     */
    public String questionId;

    /**
     * 题目
     */
    public String question;

    /**
     * 正确答案
     */
    public String rightAnswer;

    /**
     * 原答案
     */
    public String originAnswer;

    /**
     * 当前答案（学生写的）
     */
    public String currentAnswer;

    /**
     * 重做答案ID
     */
    public String redoAnswerId;

    /**
     * 上次做错的答案
     */
    public String lastWrongAnswer;

    /**
     * 章节名
     */
    public String sectionName;

    /**
     * 章节编号
     */
    public String sectionId;

    /**
     * 对错 Y：对 N：错
     */
    public String rightResult;

    /**
     * 解题用时
     */
    public long spendTime;

    /**
     * 题目编号
     */
    public String questionNo;

    /**
     * 是否使用答题卡 1：使用 0:不使用
     */
    public int useAnswerCard = 0;

    /**
     * 是否使用提示卡 1：使用 0:不使用
     */
    public int useTipCard = 0;

    /**
     * 知识id
     */
    public String knowId;

    /**
     * 难度系数
     */
    public String difficulty;

    /**
     * 音频
     */
    public String audioUrl;

    /**
     * 题目标题
     */
    public String questionTitle;

    /**
     * 题目文本
     */
    public String questionText;

    /**
     * 书页码
     */
    public int bookPageNum;

    /**
     * Booker题型
     */
    public int bookerQuestionType;

    /**
     * 分数
     */
    public String score;

    /**
     * 当前分数
     */
    public String currentScore;

    /**
     * 分数
     */
    public String scoreL;

    /**
     * 是否答过题 1：答过 0：未答
     */
    public boolean isAnswered;

    /**
     * 试题视频
     */
    public String questionVideo;

    /**
     * 数学阅读题时为 TYPE_MATH_READING
     */
    public int contentType;

    /**
     * 问题类型
     */
    public int questionType;

    /**
     * 科目
     */
    public int subject;

    /**
     * 问题标签
     */
    public String questionTag;

    /**
     * 答题结果 Y：对 N：错
     */
    public boolean answerRight;

    /**
     * 当前解题第一次就正确
     */
    public boolean firstRight;

    /**
     * 当前学生重做次数
     */
    public int redoTimes;

    /**
     * parse does not touch this flag or the next few, so they start false.
     */
    public boolean isSelected;

    public boolean isFinished;

    public boolean isMarked;

    public boolean isExpanded;

    public boolean isPlayed = false;

    /**
     * 是否是预览题
     */
    public boolean isPreview = false;

    /**
     * 解决问题闯关模式信息
     */
    public ProblemSolvingInfo problemSolvingInfo;

    /**
     * 选项
     */
    public List<ChoiceInfo> choices;

    /**
     * 首次答案（重做时为原始答案）
     */
    public List<AnswerInfo> firstAnswers;

    /**
     * 重做答案
     */
    public List<AnswerInfo> redoAnswers;

    /**
     * 正确答案
     */
    public List<AnswerInfo> rightAnswers;

    /**
     * 上次做错的答案
     */
    public List<AnswerInfo> lastWrongAnswers;

    /**
     * 子题目列表
     */
    public List<QuestionInfo> subQuestions;

    /**
     * 阅读题子题目列表
     */
    public List<QuestionInfo> readQuestions;

    /**
     * 短题干
     */
    public String shortQuestion;

    public String remark;

    /**
     * 首次答案（重做时为原始答案）
     */
    public String firstAnswerText;

    /**
     * 重做答案
     */
    public String redoAnswerText;

    /**
     * 正确答案
     */
    public String rightAnswerText;

    /**
     * 评语
     */
    public String appraise;

    /**
     * 彩色笔记
     */
    public String colorNote;

    /**
     * 当前答案
     */
    public String currentAnswerText;

    /**
     * 解析
     */
    public String analysis;

    /**
     * 分数
     */
    public int scoreValue;

    /**
     * 卷面分
     */
    public int faceScore;

    /**
     * 是否自适应
     */
    public boolean isAdapt;

    /**
     * 自适应拼写分值信息(key:汉字，value:分值)
     */
    public List<KeyValuePair> spellScores;

    /**
     * assistType 是否为 1
     */
    public boolean isAssist;
    /**
     * 辅助题型
     */
    public int assistType;

    /**
     * 作业题型
     */
    public int homeworkQuestionType;

    /**
     * 是否显示软键盘
     */
    public boolean showKeyboard;

    /**
     * 作业类型
     */
    public String homeworkType;

    /**
     * 在父题中的序号
     */
    public int subIndex;

    /**
     * 间隔时间
     */
    public int gapTime;

    /**
     * Set by parse only when its index argument is 0 or more; the single-argument constructor
     * passes -1, so index then stays 0.
     */
    public int index;

    /**
     * 题目总数
     */
    public int totalCount;

    /**
     * 题目序号
     */
    public int questionIndex;

    /**
     * 当前题型数量
     */
    public int typeQuestionCount;

    /**
     * 阅读理解的题干信息id
     */
    public String stemInfoId;

    public int stemIndex;

    /**
     * 题干标题
     */
    public String readingTitle;

    /**
     * 题干图片
     */
    public String readingPicture;

    /**
     * 题干标签 (如听力)
     */
    public int readingTag;

    /**
     * 题干摘要
     */
    public String readingSummary;

    /**
     * 题干字数
     */
    public String readingWordCount;

    /**
     * 题干难度
     */
    public String readingDifficulty;

    /**
     * 该题阅读用时
     */
    public long readingTime;

    /**
     * 该题答题用时
     */
    public long answerTime;

    /**
     * 父题id
     */
    public String parentId;

    /**
     * 父题
     */
    public QuestionInfo parentQuestion;

    /**
     * 家长评语
     */
    public String parentComment;

    /**
     * 答案讲解
     */
    public String answerExplain;

    /**
     * 正确得分
     */
    public int correctScore;

    /**
     * 首次正确得分
     */
    public int firstCorrectScore;

    /**
     * 解析中的空格数量
     */
    public int explainBlankCount = 0;

    /**
     * 课程名
     */
    public String lessonName;

    /**
     * 课时id
     */
    public String courseSectionId;

    /**
     * 题包id
     */
    public String questionPackId;

    /**
     * 键盘内容
     */
    public String keyboardContent;

    /**
     * Filled only for questionType 31, and set to an empty string when the key is absent.
     */
    public String weight;

    /**
     * Filled only for questionType 32, from the num_list array inside shortQuestion, each element
     * stored as its string form.
     */
    public List<String> numList;

    public IdiomQuestionView.IdiomQuestionInfo idiomQuestionInfo;


    /**
     * 章节名
     */
    public String chapterName;

    public OnlinePoemReadInfo.PoemModule poemModule;

    /*************************
     * 题包相关字段
     *************************/

    /**
     * 题包名称
     */
    public String packName;


    /**
     * 时长
     */
    public long timeLength;

    /**
     * 题包类型
     */
    public int questionPackType = 0;

    /**
     * 视频地址
     */
    public String videoUrl;

    /**
     * 视频图片
     */
    public String videoCover;

    /**
     * 简介
     */
    public String brief;

    /**
     * 题目数量
     */
    public int packQuestionCount;

    public int packIndex;


    /**
     * Leaves every field at its declared default; parse is not run.
     */
    public QuestionInfo() {

    }

    /**
     * Passes -1 so parse leaves the index field unchanged.
     */
    public QuestionInfo(JSONObject obj) {
        parse(obj, -1);
    }

    public QuestionInfo(JSONObject obj, int index) {
        parse(obj, index);
    }

    /**
     * Steps run in a fixed order that later ones depend on: children copy homeworkType, numList
     * reads shortQuestion, and the color note uses shortQuestion after its placeholder step.
     */
    private void parse(JSONObject obj, int index) {
        // A null object returns at once, leaving all fields at their defaults.
        if (obj == null) {
            return;
        }

        sourceType = obj.optInt("sourceType");
        isCorrect = obj.optInt("isCorrect");
        questionId = JsonUtils.getFirstString(obj, "questionID", "questionId");
        question = JsonUtils.getFirstString(obj, "question", "Question");
        rightAnswer = JsonUtils.getFirstString(obj, "rightAnswer", "RightAnswer");
        redoAnswerId = obj.optString("redoAnswerID");
        sectionName = obj.optString("sectionName");
        sectionId = obj.optString("sectionId");
        // optString gives an empty string for a missing key, so an absent or empty isRight falls
        // back to isOpponentRight; with only "isOpponentRight":"Y" present, rightResult becomes
        // "Y".
        String isRight = obj.optString("isRight");
        if (TextUtils.isEmpty(isRight)) {
            isRight = obj.optString("isOpponentRight");
        }
        rightResult = isRight;
        // A spendTime of 0, whether absent or really zero, is replaced by opponentSpendTime.
        long spendtime = obj.optLong("spendTime");
        if (spendtime == 0) {
            spendtime = obj.optLong("opponentSpendTime");
        }
        spendTime = spendtime;
        questionNo = obj.optString("questionNo");
        // The card flags keep the raw integers, 1 for used; absent keys give 0.
        useAnswerCard = obj.optInt("isUseAnswerCard");
        useTipCard = obj.optInt("isUseTipCard");
        knowId = obj.optString("knowID");
        difficulty = obj.optString("difficulty");
        audioUrl = obj.optString("audioUrl");
        questionTitle = obj.optString("questionTitle");
        questionText = obj.optString("questionText");
        bookPageNum = obj.optInt("bookPageNum");
        bookerQuestionType = obj.optInt("bookerQuestionType");
        score = obj.optString("score");
        currentScore = obj.optString("currentScore");
        // Only the integer 1 counts as answered; any other value or a missing key gives false.
        isAnswered = obj.optInt("isAnswered") == 1; //是否答过题
        // contentType is set only on a match and otherwise stays 0.
        if (question != null && question.contains("math_reading")) {
            contentType = TYPE_MATH_READING;
        }
        // Unlike rightResult this reads only isRight, so an object carrying just isOpponentRight
        // gives false; the comparison ignores case, so "y" also counts.
        answerRight = "Y".equalsIgnoreCase(obj.optString("isRight"));

        firstRight = obj.optInt("firstRight") == 1;

        isAdapt = obj.optInt("isAdapt") == 1;

        // Both fields come from assistType; isAssist is true only for the value 1.
        isAssist = obj.optInt("assistType") == 1;
        assistType = obj.optInt("assistType");

        // homeworkType must be set before the sub-question lists are parsed, because
        // parseSubQuestions copies it into each child.
        homeworkType = obj.optString("homeworkType");

        homeworkQuestionType = obj.optInt("homeworkQuestionType");

        showKeyboard = obj.optBoolean("isShowKeyboard");
        // Each list is built only when its key exists, so a question without children keeps null
        // rather than an empty list.
        if (obj.has("subQuestions")) {
            subQuestions = parseSubQuestions(obj.optJSONArray("subQuestions"));
        }
        if (obj.has("readQuestions")) {
            readQuestions = parseSubQuestions(obj.optJSONArray("readQuestions"));
        }
        stemInfoId = obj.optString("stemInfoId");
        readingTitle = obj.optString("readingTitle");
        readingPicture = obj.optString("readingPicture");
        readingTag = obj.optInt("readingTag");
        readingSummary = obj.optString("readingSummary");
        readingWordCount = obj.optString("readingWordCount");
        readingDifficulty = obj.optString("readingDifficulty");
        parentId = obj.optString("parentId");

        answerExplain = obj.optString("answerExplain");

        shortQuestion = obj.optString("shortQuestion");

        lessonName = obj.optString("lessonName");

        gapTime = obj.optInt("gapTime");

        scoreL = obj.optString("scoreL");

        // 只有部分题型在switch后继续解析答案、解析和分数，其余题型直接跳出此块
        questionTypeBlock:
        {
            // bookerQuestionType takes priority: when present, only options are parsed,
            // questionType stays 0 and the switch is skipped, even if questionType is also
            // present.
            if (obj.has("bookerQuestionType")) {
                choices = parseChoices(obj.optString("options"));
            } else if (obj.has("questionType")) {
                // These are read before the switch so every branch, including the redo checks, can
                // use them.
                questionType = obj.optInt("questionType");
                subject = obj.optInt("subject");
                questionTag = obj.optString("questionTag");
                // Both answers are stored raw here; redoTimes below decides which one feeds
                // firstAnswers.
                currentAnswer = obj.optString("currentAnswer");
                originAnswer = obj.optString("originAnswer");
                redoTimes = obj.optInt("redoTimes");
                // A plain break leaves only the switch and continues to the answer text, analysis
                // and score lines after it, while break questionTypeBlock skips those lines as
                // well, so only the first two case groups reach them.
                switch (questionType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 7:
                    case 8:
                    case 11:
                    case 12:
                    case 15:
                    case 16:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 28:
                    case 34:
                    case 43:
                    case 60:
                    case 61:
                    case 63:
                    case 64:
                    case 71:
                    case 72:
                    case 73:
                    case 74:
                        // Redo decides the source: with redoTimes 2, firstAnswers comes from
                        // originAnswer and redoAnswers from currentAnswer; with 0, firstAnswers
                        // comes from currentAnswer and redoAnswers is null.
                        rightAnswers = parseAnswers(rightAnswer);
                        if (redoTimes > 0)//重做
                        {
                            firstAnswers = parseAnswers(originAnswer);//原始答案列表
                            redoAnswers = parseAnswers(currentAnswer);//当前答案列表
                        } else {
                            firstAnswers = parseAnswers(currentAnswer);
                            redoAnswers = null;
                        }
                        // Options for these types come from questionItem, not from options.
                        choices = parseChoices(obj.optString("questionItem"));
                        if (questionType == 15) {
                            // The blank count scans the question text here; analysis is only read
                            // after the switch.
                            countBlanks(question);
                        }
                        break;
                    case 4:
                    case 6:
                    case 18:
                    case 19:
                    case 20:
                    case 22:
                    case 33:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 49:
                    case 50:
                    case 54:
                        // These types parse no answers but still reach the common analysis and
                        // score lines after the switch.
                        break;
                    case 5:
                    case 27:
                    case 75:
                        // These types keep the raw answer strings instead of parsed lists.
                        rightAnswerText = rightAnswer;
                        if (redoTimes > 0)//重做
                        {
                            firstAnswerText = obj.optString("originAnswer");
                            redoAnswerText = obj.optString("currentAnswer");
                        } else {

                            firstAnswerText = obj.optString("currentAnswer");
                            redoAnswerText = null;
                        }
                        break questionTypeBlock;
                    case 10:
                        // The whole question object is passed, since the stage keys sit at the
                        // same level as the question keys.
                        problemSolvingInfo = new ProblemSolvingInfo(obj);
                        break questionTypeBlock;
                    case 29:
                        // These answers come from the first answer's content split on '=' rather
                        // than from one entry per blank.
                        rightAnswers = parseSplitAnswers(rightAnswer);
                        if (redoTimes > 0)//重做
                        {
                            firstAnswers = parseSplitAnswers(originAnswer);//原始答案列表
                            redoAnswers = parseSplitAnswers(currentAnswer);//当前答案列表
                        } else {
                            firstAnswers = parseSplitAnswers(currentAnswer);
                            redoAnswers = null;
                        }
                        correctScore = obj.optInt("correctScore", 0);
                        firstCorrectScore = obj.optInt("firstCorrectScore", 0);
                        break questionTypeBlock;
                    case 31:
                        rightAnswers = parseAnswers(rightAnswer);
                        if (redoTimes > 0)//重做
                        {
                            firstAnswers = parseAnswers(originAnswer);//原始答案列表
                            redoAnswers = parseAnswers(currentAnswer);//当前答案列表
                        } else {
                            firstAnswers = parseAnswers(currentAnswer);
                            redoAnswers = null;
                        }
                        JSONArray keyboardArray = obj.optJSONArray("keyboardContent");
                        // The array is kept as its JSON text; a missing or non-array value gives
                        // null.
                        keyboardContent = keyboardArray != null ? keyboardArray.toString() : null;
                        weight = obj.optString("weight", "");
                        break questionTypeBlock;
                    case 32:
                        rightAnswers = parseAnswers(rightAnswer);
                        if (redoTimes > 0)//重做
                        {
                            firstAnswers = parseAnswers(originAnswer);//原始答案列表
                            redoAnswers = parseAnswers(currentAnswer);//当前答案列表
                        } else {
                            firstAnswers = parseAnswers(currentAnswer);
                            redoAnswers = null;
                        }
                        try {
                            // The list is created before parsing, so a shortQuestion that is empty
                            // or lacks num_list leaves it empty rather than null; shortQuestion
                            // was already read above the switch.
                            numList = new ArrayList<>();
                            JSONArray numArray = new JSONObject(shortQuestion).getJSONArray("num_list");
                            for (int i = 0; i < numArray.length(); i++) {
                                numList.add(numArray.get(i).toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break questionTypeBlock;
                    case 57:
                        rightAnswers = parseAnswers(rightAnswer);
                        if (redoTimes > 0)//重做
                        {
                            firstAnswers = parseAnswers(originAnswer);//原始答案列表
                            redoAnswers = parseAnswers(currentAnswer);//当前答案列表
                        } else {
                            firstAnswers = parseAnswers(currentAnswer);
                            redoAnswers = null;
                        }
                        // Parsed like the first group, but this exits the block and so skips
                        // analysis and scores.
                        choices = parseChoices(obj.optString("questionItem"));
                        break questionTypeBlock;
                    default:
                        // Unlisted types, including 66, parse nothing more here; 66 gets extra
                        // handling after the block.
                        break questionTypeBlock;
                }

                // Reached only from the first two case groups.
                currentAnswerText = obj.optString("currentAnswer");
                analysis = obj.optString("analysis");
                scoreValue = obj.optInt("score");
                faceScore = obj.optInt("faceScore");
            } else {
                // With neither type key present, only options are read.
                choices = parseChoices(obj.optString("options"));
            }
        }

        // An empty shortQuestion or the literal text "null" is replaced by one fill-in blank per
        // right answer; types that set no rightAnswers get an empty string.
        if (TextUtils.isEmpty(shortQuestion) || "null".equalsIgnoreCase(shortQuestion)) {

            shortQuestion = buildBlankPlaceholders();
        }

        readingTime = obj.optLong("readingTime");

        answerTime = obj.optLong("answerTime");

        appraise = obj.optString("appraise");

        if (index >= 0) {
            this.index = index;
        }

        // For subject 2 the note is kept as sent; otherwise it is kept only when it starts with
        // the MD5 of shortQuestion, which is why this runs after the placeholder step.
        if (subject == 2) {
            colorNote = obj.optString("colorNote");
        } else {
            colorNote = extractColorNote(obj.optString("colorNote"), shortQuestion);
        }

        totalCount = obj.optInt("totalCount");

        questionIndex = obj.optInt("questionIndex");

        // The value is read as a string and reparsed, so it may arrive as an array or as text
        // holding one. Each entry's char becomes the key and score the value; an empty array
        // leaves spellScores null, and an entry that is not an object stops the loop, keeping
        // earlier pairs.
        if (obj.has("spellScore")) {
            try {
                JSONArray spellScore = new JSONArray(obj.optString("spellScore"));
                if (spellScore != null && spellScore.length() > 0) {
                    spellScores = new ArrayList<KeyValuePair>();
                    for(int i=0;i<spellScore.length();i++){
                        JSONObject jo = spellScore.getJSONObject(i);
                        KeyValuePair keyValuePair = new KeyValuePair(jo.optString("char"), jo.optString("score"));
                        spellScores.add(keyValuePair);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (obj.has("lastWrongAnswer")) {
            lastWrongAnswer = obj.optString("lastWrongAnswer");
            // An absent key leaves both lastWrongAnswer and its list null.
            lastWrongAnswers = parseAnswers(lastWrongAnswer);
        }
        if (obj.has("questionPackType")) {
            questionPackType = obj.optInt("questionPackType", 0);
            // Pack details load only for questionPackType 1; packBody is a nested JSON string with
            // capitalized keys, and if it fails to parse the length, video and brief fields stay
            // at their defaults.
            if (questionPackType == 1) {
                chapterName = obj.optString("chapterName");
                questionPackId = obj.optString("questionPackId");
                packName = obj.optString("packName");
                packQuestionCount = obj.optInt("packQuestionCount");
                String packBody = obj.optString("packBody");
                try {
                    JSONObject packObj = new JSONObject(packBody);
                    if (packObj != null) {
                        timeLength = packObj.optLong("TimeLength");
                        videoUrl = packObj.optString("VideoUrl");
                        videoCover = packObj.optString("VideoCover");
                        brief = packObj.optString("Brief");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Type 66 reaches this only through the questionType path. The question text is parsed as
        // JSON, chapterName reuses lessonName read earlier, and these values overwrite any pack
        // fields set just above; if the question text is not JSON, none of them change.
        if (questionType == 66) {
            try {
                JSONObject questiondata = new JSONObject(obj.optString("question"));
                packName = questiondata.optString("title");
                chapterName = lessonName;
                if (obj.has("subQuestions")) {
                    JSONArray subQuestionArray = obj.optJSONArray("subQuestions");
                    if (subQuestionArray != null) {
                        // This counts raw array entries, including any that parseSubQuestions
                        // skipped as non-objects.
                        packQuestionCount = subQuestionArray.length();
                    }
                }
                timeLength = questiondata.optLong("TimeLength");
                videoUrl = questiondata.optString("VideoUrl");
                videoCover = questiondata.optString("VideoCover");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (obj.has("courseSectionId")) {
            courseSectionId = obj.optString("courseSectionId");
        }
    }

    /**
     * Builds children in array order, each with the single-argument constructor so its index stays
     * 0. Non-object entries are skipped, but subIndex is the raw array position, so [obj, 5, obj]
     * gives subIndex 0 and 2. Each child then gets this question as parent and the parent's
     * homeworkType, replacing its own.
     */
    private List<QuestionInfo> parseSubQuestions(JSONArray subQuestionArray) {
        List<QuestionInfo> subs = new ArrayList<QuestionInfo>();
        for (int i = 0; i < subQuestionArray.length(); i++) {
            JSONObject subObj = subQuestionArray.optJSONObject(i);
            if (subObj != null) {
                QuestionInfo si = new QuestionInfo(subObj);
                si.parentQuestion = this;
                si.homeworkType = homeworkType;
                si.subIndex = i;
                subs.add(si);
            }
        }
        return subs;
    }

    /**
     * 彩色笔记以题干MD5开头时，返回去掉前32位后的内容
     */
    private String extractColorNote(String colorNote, String templateID) {
        String extraColorNote = "";
        // A null or empty note or template, or a note whose trimmed length is 32 or less, yields
        // an empty string.
        if (!TextUtils.isEmpty(colorNote) && colorNote.trim().length() > 32 && !TextUtils.isEmpty(templateID)) {

            // Line breaks are removed from the template before hashing; on a match the first 32
            // characters are dropped, and with no match the result is empty, not the original
            // note.
            if (colorNote.startsWith(MD5Util.md5(stripLineBreaks(templateID)))) {
                extraColorNote = colorNote.substring(32);
            }
        }
        return extraColorNote;
    }

    /**
     * Builds one #{...}# blank marker per right answer, numbered from 1 with size 26; two right
     * answers give ids 1 and 2, and no right answers give an empty string.
     */
    private String buildBlankPlaceholders() {

        StringBuilder sb = new StringBuilder("");
        if (rightAnswers != null && rightAnswers.size() != 0) {
            int size = rightAnswers.size();
            for (int k = 0; k < size; k++) {
                String format = "#{\"type\":\"blank\",\"id\":" + (k + 1)
                        + ",\"class\":\"fillin\",\"size\": 26}#";
                sb.append(format);
            }
        }
        return sb.toString();
    }

    /**
     * 解析答案列表字符串
     */
    public static List<AnswerInfo> parseAnswers(String answersJson) {


        List<AnswerInfo> list;

        // Never returns null: empty input gives an empty list, and malformed JSON is logged with
        // the raw text and keeps whatever entries were added before the failure.
        if (TextUtils.isEmpty(answersJson)) {
            list = new ArrayList<AnswerInfo>();
        } else {
            list = new ArrayList<AnswerInfo>();
            try {
                JSONArray answersArray = new JSONArray(answersJson);

                for (int i = 0; i < answersArray.length(); i++) {
                    AnswerInfo ai = new AnswerInfo();
                    // A missing blank_id gives 0, and missing choice or combine give empty
                    // strings.
                    ai.blankId = answersArray.optJSONObject(i).optInt("blank_id"); // 空id
                    ai.choice = answersArray.optJSONObject(i).optString("choice", ""); // 选项
                    ai.combine = answersArray.getJSONObject(i).optString("combine", ""); // 组合
                    // Content is trimmed, and missing content becomes an empty string.
                    String answerContent = answersArray.getJSONObject(i).optString("content", "");
                    if (!TextUtils.isEmpty(answerContent)) {
                        ai.content = answerContent.trim();
                    } else {
                        ai.content = "";
                    }
                    list.add(ai);
                }
            } catch (JSONException e) {
                Log.w("getAnswers", "json=" + answersJson);
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 解析选项列表字符串
     */
    public static List<ChoiceInfo> parseChoices(String optionsJson) {


        List<ChoiceInfo> list;

        // Returns an empty list for empty input, and keeps earlier options if a later step throws.
        if (TextUtils.isEmpty(optionsJson)) {
            list = new ArrayList<ChoiceInfo>();
        } else {
            list = new ArrayList<ChoiceInfo>();
            try {
                JSONArray choicesArray = new JSONArray(optionsJson);
                for (int i = 0; i < choicesArray.length(); i++) {
                    ChoiceInfo qoi = new ChoiceInfo();
                    JSONObject optionObj = choicesArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (optionObj != null) {
                        qoi.code = JsonUtils.getFirstString(optionObj, "code", "id", "itemCode");
                        qoi.item = JsonUtils.getFirstString(optionObj, "item", "content", "questionItem");
                        qoi.type = JsonUtils.getFirstInt(optionObj, "type");
                        // packageId and isRight are read only for options that carry packageId;
                        // others leave them unset.
                        if (choicesArray.optJSONObject(i).has("packageId")) {
                            String packageId = choicesArray.optJSONObject(i).optString("packageId");
                            qoi.packageId = packageId;
                            qoi.isRight = choicesArray.optJSONObject(i).optString("isRight");
                        }
                        list.add(qoi);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 去掉换行符
     */
    public static String stripLineBreaks(String sourceStr) {
        // Removes every carriage return and newline, so "a\r\nb" becomes "ab"; null or empty input
        // is returned as it is.
        String result = sourceStr;
        if (!TextUtils.isEmpty(result)) {
            Pattern p = Pattern.compile("\r|\n");
            Matcher m = p.matcher(result);
            result = m.replaceAll("");
        }
        return result;
    }

    /**
     * 解析以“=”分隔的答案，跳过第一段
     */
    public static List<AnswerInfo> parseSplitAnswers(String answersJson) {

        // Only the first array element's content is used. Splitting with limit -1 keeps trailing
        // empty parts, and the first part is skipped: "x=3=4" gives 3 and 4, "x=3=" gives 3 and an
        // empty string, and text without '=' gives an empty list. An empty array or bad JSON also
        // gives an empty list.
        List<AnswerInfo> list = new ArrayList<AnswerInfo>();

        if (!TextUtils.isEmpty(answersJson)) {
            try {
                JSONArray answersArray = new JSONArray(answersJson);
                String answerContent = answersArray.getJSONObject(0).optString("content");
                if (!TextUtils.isEmpty(answerContent)) {
                    String[] contentArray = answerContent.split("=", -1);
                    for (int i = 1; i < contentArray.length; i++) {
                        AnswerInfo ai = new AnswerInfo();

                        String temp = contentArray[i];

                        if (!TextUtils.isEmpty(temp)) {
                            ai.content = temp.trim();
                        } else {
                            ai.content = "";
                        }
                        list.add(ai);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 统计explain中的blank数量
     */
    private void countBlanks(String analysis) {
        // Takes the text from each "explain" up to the next "]" and collects every match of blank
        // followed by digits, counting repeats; explain":["blank1","blank2"] gives 2. Null text,
        // or text without "explain", throws inside and the catch leaves the count at 0.
        try {
            List<String> blankList = new ArrayList<>();
            int explainIndex = analysis.indexOf("explain");
            int endIndex = analysis.indexOf("]", explainIndex);
            String explain = analysis.substring(explainIndex, endIndex);
            while (explainIndex > 0) {
                Pattern p = Pattern.compile("blank[0-9]+");
                Matcher m = p.matcher(explain);
                while (m.find()) {
                    String group = m.group(0);
                    if (!TextUtils.isEmpty(group)) {
                        // Stores the digits after "blank"; only the list size is used.
                        blankList.add(group.substring(5));
                    }
                }
                // The search resumes after the previous "]" and stops when no further "explain"
                // followed by a "]" is found.
                explainIndex = analysis.indexOf("explain", endIndex);
                endIndex = analysis.indexOf("]", explainIndex);
                if (explainIndex > 0 && endIndex > explainIndex) {
                    explain = analysis.substring(explainIndex, endIndex);
                } else {
                    break;
                }
            }
            explainBlankCount = blankList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
