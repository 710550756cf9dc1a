/*
 * Extends the base question with English course metadata read from the same JSON object. For the
 * phonics types 50 to 53 it also parses the nested question JSON into PhonicsInfo and builds
 * answer and choice lists. The constructor first lets QuestionInfo fill the inherited fields, then
 * reads its own keys. It then uses the inherited questionType, question and rightAnswer to choose
 * the phonics path; type 65 instead only takes an English audio link from the question JSON. The
 * nested classes each build themselves from one JSONObject, and countBlanks and parseAnswers2 turn
 * JSON array strings into choice and answer lists.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;
import android.util.Log;

import com.cyvorio.rc.commons.xutils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnQuestionInfo extends QuestionInfo {
    public String fourthLevelSectionId;
    public String fourthLevelSectionName;
    public String thirdLevelSectionId;
    public String thirdLevelSectionName;
    public String questionTypeName;

    public int sortNo;
    public String group;
    public String questionPackId2;
    public String questionPackName;
    public String role;
    public boolean isMine;

    public boolean hasAnalysis;
    public String partnerAudioUrl;
    public String assignedRoles;
    public int paperQuestionNo;
    public String text;
    public String englishAudio;
    public PhonicsInfo phonicsInfo;
    public boolean hasParent = false;

    /**
     * Filled by the constructor's phonics path. parseAnswers2 appends to this same list, so
     * repeated calls accumulate entries.
     */
    public List<PhonicsAnswerInfo> phonicsAnswers = new ArrayList<PhonicsAnswerInfo>();
    public List<PhonicsChoiceInfo> phonicsChoices = new ArrayList<PhonicsChoiceInfo>();

    public static class PhonicsInfo implements Serializable {
        public String text;
        public String mainPhonics;
        public String imageUrl;
        public String audioUrl;
        /**
         * Left null when main_phonics_position is absent; non-numeric entries become 0 through
         * optInt.
         */
        public List<Integer> mainPhonicsPositions;
        public String type;
        public List<PhonicsAnswerInfo> itemList;

        public PhonicsInfo(JSONObject info) {
            if (info != null) {
                this.text = info.optString("text");
                this.mainPhonics = info.optString("main_phonics");
                this.imageUrl = info.optString("image_url");
                this.audioUrl = info.optString("audio_url");
                this.type = info.optString("type");
                JSONArray positions = info.optJSONArray("main_phonics_position");
                if (positions != null) {
                    mainPhonicsPositions = new ArrayList<>();
                    for (int i = 0; i < positions.length(); i++) {
                        int id = positions.optInt(i);
                        mainPhonicsPositions.add(id);
                    }
                }
                // 优先读取 phonics_list，没有时读取 item_list
                JSONArray answers = info.optJSONArray("phonics_list");
                if (answers == null)
                    answers = info.optJSONArray("item_list");
                if (answers != null) {
                    itemList = new ArrayList<>();
                    for (int i = 0; i < answers.length(); i++) {
                        JSONObject itemObject = answers.optJSONObject(i);
                        // Entries that are not objects are skipped.
                        if (itemObject != null) {
                            PhonicsAnswerInfo itemInfo = new PhonicsAnswerInfo(itemObject);
                            itemList.add(itemInfo);
                        }
                    }
                }
            }
        }
    }

    public static class PhonicsChoiceInfo implements Serializable {
        public String code;
        public String type;
        public String text;
        public String imageUrl;

        /**
         * Reads type, text and image_url but not code, which countBlanks sets from the outer item.
         */
        public void readFromJson(JSONObject json) {
            if (json != null) {
                type = json.optString("type");
                text = json.optString("text");
                imageUrl = json.optString("image_url");
            }
        }
    }

    public static class PhonicsAnswerInfo implements Serializable {
        public String text;
        public String audioUrl;
        public String image;
        public String content;

        public PhonicsAnswerInfo(JSONObject info) {
            if (info != null) {
                text = info.optString("text");
                audioUrl = info.optString("audio_url");
                image = info.optString("image");
                // The local array shadows the positions field, hence the this. prefix; the field
                // stays null when the key is absent.
                JSONArray positions = info.optJSONArray("position");
                if (positions != null) {
                    this.positions = new ArrayList<>();
                    for (int i = 0; i < positions.length(); i++) {
                        int position = positions.optInt(i);
                        this.positions.add(position);
                    }
                }
            }
        }

        /**
         * Leaves every field null; the type-53 path uses it to hold the raw right answer in
         * content.
         */
        public PhonicsAnswerInfo() {

        }

        /**
         * 文本所占的位置
         **/
        public List<Integer> positions;
    }

    public static class PhonicsDropInfo implements Serializable {
    }

    public static class UserInfo implements Serializable {
        public String studentId;
        public String name;
        public String cartonAvatar;
        public String avatar;
        public int gender;
        public boolean isSystem;
        public String assignedRoles;

        /**
         * Missing keys give empty strings, 0 or false through the opt getters, and a null object
         * leaves every field at its default.
         */
        public UserInfo(JSONObject info) {
            if (info != null) {
                studentId = info.optString("studentId");
                name = info.optString("name");
                cartonAvatar = info.optString("cartonAvatar");
                avatar = info.optString("avatar");
                gender = info.optInt("gender");
                isSystem = info.optBoolean("isSystem");
                assignedRoles = info.optString("assignedRoles");
            }
        }

        public UserInfo() {
        }
    }

    public EnQuestionInfo() {
    }

    /**
     * A null object still reaches super(info) but skips all parsing here.
     */
    public EnQuestionInfo(JSONObject info) {
        super(info);
        if (info != null) {
            fourthLevelSectionId = info.optString("fourthLevelCourseSectionId");
            fourthLevelSectionName = info.optString("fourthLevelCourseSectionName");
            thirdLevelSectionId = info.optString("thirdLevelCourseSectionId");
            thirdLevelSectionName = info.optString("thirdLevelCourseSectionName");
            questionTypeName = info.optString("questionTypeName");
            group = info.optString("group");
            questionPackId2 = info.optString("questionPackId");
            questionPackName = info.optString("questionPackName");
            role = info.optString("role");
            isMine = info.optBoolean("isMine");
            partnerAudioUrl = info.optString("partnerAudioUrl");
            assignedRoles = info.optString("assignedRoles");
            paperQuestionNo = info.optInt("paperQuestionNo");
            // Any non-zero integer is true; a missing key gives 0 and so false.
            hasParent = info.optInt("hasParent") != 0;
            // Relies on super(info) having set questionType, question and rightAnswer. If the
            // question text is not a JSON object, the JSONException leaves phonicsInfo null and
            // adds no answers.
            if (isPhonicsType(questionType)) {
                try {
                    JSONObject jsonObject = new JSONObject(question);
                    phonicsInfo = new EnQuestionInfo.PhonicsInfo(jsonObject);
                    // An empty right answer ends the constructor with phonicsInfo set but no
                    // answers or choices.
                    if (TextUtils.isEmpty(rightAnswer)) {
                        return;
                    }
                    // Type 53 keeps the whole right answer string as one answer's content instead
                    // of parsing it, and builds the choice list from the questionItem key.
                    if(questionType == 53) { //选择题的特殊处理
                        PhonicsAnswerInfo phonicsAnswerInfo = new PhonicsAnswerInfo();
                        phonicsAnswerInfo.content = rightAnswer;
                        this.phonicsAnswers.add(phonicsAnswerInfo);
                        this.phonicsChoices = countBlanks(info.optString("questionItem"));
                        return;
                    }
                    // The return value is ignored because the parsed entries land in
                    // phonicsAnswers itself.
                    parseAnswers2(rightAnswer);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reached for non-phonics types and for phonics types whose parsing did not return
            // early; only english_audio is taken.
            if(questionType == 65){
                try {
                    JSONObject jsonObject = new JSONObject(question);
                    englishAudio = jsonObject.optString("english_audio");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * True only for the four phonics type codes 50, 51, 52 and 53.
     */
    public boolean isPhonicsType(int type) {
        if (type == 50
                || type == 51
                || type == 52
                || type == 53) {
            return true;
        }
        return false;

    }

    /**
     * Each object in the array becomes one choice. Its code is read through
     * JsonUtils.getFirstString from code, id and itemCode. Its type, text and image come from a
     * nested JSON string under item, content or questionItem. Entries that are not objects are
     * skipped. Any failure, such as a nested string that is not JSON, stops the loop and returns
     * the choices built so far, and empty input gives an empty list.
     */
    public static List<PhonicsChoiceInfo> countBlanks(String answers) {
        if (TextUtils.isEmpty(answers)) {
            return new ArrayList<>();
        }
        List<PhonicsChoiceInfo> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(answers);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    PhonicsChoiceInfo answerInfo = new PhonicsChoiceInfo();
                    answerInfo.code = JsonUtils.getFirstString(object, "code", "id", "itemCode");
                    String tempString = JsonUtils.getFirstString(object, "item", "content", "questionItem");
                    if (!TextUtils.isEmpty(tempString)) {
                        answerInfo.readFromJson(new JSONObject(tempString));
                    }
                    result.add(answerInfo);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Empty input returns a new empty list without touching phonicsAnswers. Otherwise every array
     * element is appended as a PhonicsAnswerInfo, and an element that is not an object gives one
     * with null fields. The method returns the shared field itself. Input that is not a JSON array
     * is logged and leaves the list unchanged.
     */
    public List<EnQuestionInfo.PhonicsAnswerInfo> parseAnswers2(String json) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<EnQuestionInfo.PhonicsAnswerInfo>();
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                PhonicsAnswerInfo answerInfo = new EnQuestionInfo.PhonicsAnswerInfo(array.optJSONObject(i));
                phonicsAnswers.add(answerInfo);
            }
        } catch (JSONException e) {
            Log.w("getAnswers", "json=" + json);
            e.printStackTrace();
        }
        return phonicsAnswers;
    }
}
