/*
 * Turns a raw speech-evaluation response into display fields on a VoxResult: a per-unit colour
 * code, and an appraise string of overall score, integrity and fluency. Each "details" entry is
 * bucketed by score into 1 (80 and above), 0 (55 to 79) or 2 (below 55). fillColorNote writes the
 * buckets as a digit string, while fillWordLevels writes them as a JSON array that also carries
 * the word and its indices. The two fillAll methods pair one of these with fillAppraise.
 */
package com.cyvorio.rc.commons.services.voxeval;

import android.text.TextUtils;

import com.hyena.framework.bean.KeyValuePair;
import com.hyena.framework.clientlog.LogUtil;
import com.cyvorio.rc.commons.xutils.VowelUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中文语音分析结果拼接，对语音评测等接口返回的数据进行重新组合。
 */
public class ChiVoiceScoreUtil {

    /**
     * 对评分信息进行处理。
     * @param res 语音评测时返回的原始包。
     * @param vr [in, out] 结果对象。
     */
    public static void fillAllScores(JSONObject res, VoxResult vr) {
        // 通过原始结果，填写颜色组合及评论。
        fillColorNote(res, vr);
        // fillColorNote writes colorNote, overall and wordScores, and fillAppraise writes only
        // appraise, so the order of these two calls does not change the result.
        fillAppraise(res, vr);
    }

    public static void fillAllScoresByText(String refContent, JSONObject res, VoxResult vr) {
        // Unlike fillAllScores, colorNote ends up as JSON array text rather than a plain digit
        // string.
        fillWordLevels(refContent, res, vr);
        fillAppraise(res, vr);
    }

    /**
     * 对每个字对齐评分
     *
     * @param refContent
     * @param res        JSON返回的原始数据。
     * @param vr         [in, out] 最终返回的结果对象。
     */
    public static void fillWordLevels(String refContent, JSONObject res, VoxResult vr) {
        // Any missing input leaves vr unchanged; TextUtils.isEmpty also covers a null refContent.
        if (res == null || vr == null || refContent == null || TextUtils.isEmpty(refContent)) {
            return;
        }
        JSONArray details = res.optJSONArray("details");
        if (details != null) {
            JSONArray wordLevels = new JSONArray();
            refContent = refContent.toLowerCase();
            int check = 0;
            for (int i = 0; i < details.length(); i++) {
                JSONObject wordLevel = new JSONObject();
                JSONObject detail = details.optJSONObject(i);
                try {
                    String voxWord;
                    // The unit's text is read from "text" for en_pred_score and from "char" for
                    // every other type.
                    if (vr.type == VoxEvalService.VoxType.en_pred_score) {
                        voxWord = detail.optString("text");
                    } else {
                        voxWord = detail.optString("char");
                    }
                    int beginIndex = refContent.indexOf(voxWord, check);
                    int endIndex = beginIndex + voxWord.length() - 1;
                    check = endIndex;
                    wordLevel.put("word", voxWord);
                    // The stored indices are copied from the detail entry, so a missing key stores
                    // 0.
                    wordLevel.put("beginindex", detail.optInt("beginindex"));
                    wordLevel.put("endindex", detail.optInt("endindex"));
                    Integer score = detail.optInt("score");
                    // For example, a score of 62 stores 0, 85 stores 1 and 40 stores 2.
                    if (score >= 80) {
                        score = 1;
                    } else if (score >= 55) {
                        score = 0;
                    } else {
                        score = 2;
                    }
                    wordLevel.put("score", score);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The entry is appended even if a put failed, so the array has one object per
                // detail.
                wordLevels.put(wordLevel);
            }
            // The result looks like [{"word":"...","beginindex":0,"endindex":0,"score":1}, ...].
            vr.colorNote = wordLevels.toString();
        }
    }

    /**
     * 计算结果对象中的评分信息。
     *
     * @param vr [in, out] 结果对象。
     */
    public static void fillColorNote(JSONObject res, VoxResult vr) {
        if (res == null || vr == null) {
            return;
        }
        JSONArray details = res.optJSONArray("details");
        if (vr.type == VoxEvalService.VoxType.cn_word_score) {
            try {
                // 中文单词重新计算评分，失败时沿用原始结果。
                details = VowelUtils.getInstance().recalculateScores(res).optJSONArray("details");
            } catch (Exception e) {
                e.printStackTrace();
                details = res.optJSONArray("details");
            }
        }
        // If the recalculated result has no "details" array, details is null here and vr is left
        // unchanged.
        if (details != null) {
            // One digit per detail in order; for example, scores 90, 60 and 30 give "102".
            String colorNote = "";
            for (int i = 0; i < details.length(); i++) {
                int score = details.optJSONObject(i).optInt("score");
                if (score >= 80) {
                    colorNote = colorNote + "1";
                } else if (score >= 55) {
                    colorNote = colorNote + "0";
                } else {
                    colorNote = colorNote + "2";
                }
            }
            // For cn_word_score, the first detail alone gives the overall score, and each of its
            // "phone" entries becomes a pair of its "char" and its "score" text.
            if (vr.type == VoxEvalService.VoxType.cn_word_score && details.length() > 0) {
                JSONObject wordDetail = details.optJSONObject(0);
                vr.overall = wordDetail.optInt("score");
                JSONArray phones = wordDetail.optJSONArray("phone");
                if (phones != null) {
                    LogUtil.log("phoneScore", phones.toString());
                    vr.wordScores = new ArrayList<KeyValuePair>();
                    for (int k = 0; k < phones.length(); k++) {
                        JSONObject phone = phones.optJSONObject(k);
                        String keyStr = phone.optString("char");
                        String valueStr = phone.optString("score");
                        vr.wordScores.add(new KeyValuePair(keyStr, valueStr));
                    }
                }
            }
            // An empty details array still sets colorNote, to the empty string.
            vr.colorNote = colorNote;
        }
    }

    public static void fillAppraise(JSONObject res, VoxResult vr) {
        if (res == null || vr == null) {
            return;
        }
        JSONArray details = res.optJSONArray("details");
        // Runs only when both "details" and "fluency" are present; otherwise appraise keeps its
        // earlier value.
        if (details != null && res.has("fluency")) {
            String fluency;

            if (vr.type == VoxEvalService.VoxType.en_pred_score) {
                fluency = res.optString("fluency");
            } else {
                // For other types, fluency is nested as an object whose "overall" key holds the
                // value.
                fluency = res.optJSONObject("fluency").optString("overall");
            }
            String referText = res.optString("overall");
            int completeCount = 0;
            for (int i = 0; i < details.length(); i++) {
                JSONObject detail = details.optJSONObject(i);
                int score = detail.optInt("score");
                // Integrity is the share of details scoring at least 20, in whole percent; for
                // example, 3 of 4 gives 75. An empty array gives 0, which avoids a division by
                // zero.
                if (score >= 20) {
                    completeCount += 1;
                }
            }
            int percent = details.length() == 0 ? 0 : completeCount * 100 / details.length();
            String integrity = percent + "";
            // Joined as overall, integrity and fluency, for example "85,75,90".
            String appraise = referText + "," + integrity + "," + fluency;
            vr.appraise = appraise;
        }
    }
}
