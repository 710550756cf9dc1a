/*
 * Holds one new-word preview item: parse fills the media links, detail pairs and pronunciation
 * fields from JSON text, and fillFromQuestion copies the learner's answer and scores from a
 * QuestionInfo.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;

import com.hyena.framework.bean.KeyValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生字预习bean
 */
public class PreviewNewWordInfo {
    public String gifUrl; // 生字笔顺动图
    public String audioUrl; // 生字语音
    public String spell; // 生字标注
    public String firstLetter; // 标注的首字符
    public String bracketText; // 括号内的内容
    public String answer;
    public int finalScore;
    public List<KeyValuePair> details; // 生字详细
    public List<KeyValuePair> spellScores;

    /**
     * Malformed text only prints a stack trace, and fields read before the failure keep their
     * values. details stays null unless word_destail is a non-empty array.
     */
    public void parse(String jsonText) {
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            gifUrl = jsonObject.optString("word_gifUrl");
            audioUrl = jsonObject.optString("word_audioUrl");
            JSONArray jsonArray = jsonObject.optJSONArray("word_destail");
            if (jsonArray != null && jsonArray.length() > 0) {
                details = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    KeyValuePair keyValuePair = new KeyValuePair(object.optString("title"), object.optString("text"));
                    details.add(keyValuePair);
                }
            }
            spell = jsonObject.optString("word_spell");
            // firstLetter and bracketText are set only for a non-empty spell; otherwise they keep
            // their earlier values.
            if (!TextUtils.isEmpty(spell)) {
                firstLetter = String.valueOf(spell.charAt(0));
                bracketText = extraBrackText(spell);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void fillFromQuestion(QuestionInfo questionInfo){
        answer = questionInfo.answer;
        finalScore = questionInfo.finalScore;
        // Assignment shares questionInfo's list reference rather than copying the list.
        spellScores = questionInfo.spellScores;
    }

    /**
     * 提取括号内的内容
     */
    private String extraBrackText(String content) {
        StringBuffer result = new StringBuffer();
        // Matches one or more non-')' characters right after each '(' and joins all matches:
        // "ab(c)d(ef)" gives "cef", "()" adds nothing, and an unclosed "(xy" still yields "xy".
        Pattern p = Pattern.compile("(?<=\\()[^\\)]+");
        Matcher m = p.matcher(content);
        while (m.find()) {
            result.append(m.group());
        }
        return result.toString();
    }
}
