/*
 * Converts line-based oral evaluation responses, whose word scores are on a scale that the code
 * multiplies by 10, into VoxResult display fields. Word scores are bucketed into 1, 0 or 2 for
 * colorNote, and line scores form the comma-joined appraise string. fillAudioCheck copies the
 * audio-quality flags separately. Some steps overwrite fields set by earlier steps, so the call
 * order in the two fillAll methods decides which values remain.
 */
package com.cyvorio.rc.commons.services.voxeval;

import android.text.TextUtils;

import com.hyena.framework.bean.KeyValuePair;
import com.hyena.framework.clientlog.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对测评接口返回结果中的评分进行拼装，方便上层使用。
 */
public class OralEvalVoiceScoreUtil {
    /**
     * colorNote is set only for en_lines_score. appraise comes from the last line in "lines".
     * audioCheck is filled when the response has an "audioCheck" object.
     */
    public static void fillAllScoresByText(String refContent, JSONObject res, VoxResult vr) {
        //对每个字进行分解评分
        fillSampleResult(refContent, res, vr);
        //对总分进行分解评分
        fillLineFluency(res, vr);
        //填充语音质量检测结果
        fillAudioCheck(res, vr);
    }

    public static void fillAllScores(JSONObject res, VoxResult vr) {
        // fillAppraise runs second, so when "lines" is non-empty it replaces the appraise built by
        // fillLineFluency with the first line's values.
        fillLineFluency(res, vr);
        fillAppraise(res, vr);
    }

    /**
     * 对每个字对齐评分
     * @param refContent
     * @param res JSON返回的原始数据。
     * @param vr [in, out] 最终返回的结果对象。
     */
    public static void fillSampleResult(String refContent, JSONObject res, VoxResult vr) {
        // Only en_lines_score results are processed; refContent is checked but not read after
        // this.
        if (res == null || vr == null || refContent == null || TextUtils.isEmpty(refContent)
                || vr.type != VoxEvalService.VoxType.en_lines_score) {
            return;
        }
        List<String> wordLevelList = buildWordLevelLists(res);
        if (wordLevelList != null && wordLevelList.size() > 0) {
            // Only the first line's array is used, even when the response has several lines.
            vr.colorNote = wordLevelList.get(0);
        }
    }

    public static void fillLineFluency(JSONObject res, VoxResult vr) {
        if (res == null || vr == null) {
            return;
        }
        JSONArray lines = res.optJSONArray("lines");
        if (lines != null) {
            // Each line overwrites vr.appraise, so only the last line's values remain.
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.optJSONObject(i);
                String fluency = line.optString("fluency");
                String referText = line.optString("score");
                int completeCount = 0;
                JSONArray words = line.optJSONArray("words");
                if (words != null && words.length() > 0) {
                    for (int j = 0; j < words.length(); j++) {
                        JSONObject word = words.optJSONObject(j);
                        // optInt truncates before scaling, so a raw 1.9 becomes 10 and is not
                        // counted, while a raw 2.0 becomes 20 and is counted.
                        int score = word.optInt("score") * 10;
                        if (score >= 20) {
                            completeCount += 1;
                        }
                    }
                }
                // For example, 3 of 5 words counted gives 60; a line without words gives 0.
                int percent = words != null && words.length() > 0 ? completeCount * 100 / words.length() : 0;
                String integrity = percent + "";
                String appraise = referText + "," + integrity + "," + fluency;
                vr.appraise = appraise;
            }
        }
    }

    /**
     * Builds one JSON array string per line, or returns null when there is no "lines" array. Lines
     * without a "words" array add nothing, so list positions can differ from line positions.
     */
    private static List<String> buildWordLevelLists(JSONObject res) {
        JSONArray lines = res.optJSONArray("lines");
        if (lines == null) {
            return null;
        }
        List<String> wordLevelList = new ArrayList<String>();
        for (int i = 0; i < lines.length(); i++) {
            JSONArray wordLevelArray = new JSONArray();
            JSONObject wordLevel;
            String wordStr;
            // The search offset moves to the end of each match, so repeated words map to later
            // spots. For example, in "i like it", "like" is found at 2 to 5 and "it" is then
            // searched from 5, giving 7.
            int check = 0;
            JSONObject line = lines.optJSONObject(i);
            String refContent = line.optString("sample");
            refContent = refContent.toLowerCase();
            JSONArray words = line.optJSONArray("words");
            if (words != null) {
                for (int j = 0; j < words.length(); j++) {
                    wordLevel = new JSONObject();
                    JSONObject word = words.optJSONObject(j);
                    try {
                        int type = word.optInt("type");
                        if (type == 4) {
                            // Words of type 4 are left out entirely and do not move the search
                            // offset.
                            continue;
                        }
                        // Both the sample and the word are lowercased, so matching ignores case. A
                        // word that is not found gets beginindex -1; for example, "cat" gives -1
                        // to 1.
                        wordStr = word.optString("text").toLowerCase();
                        int beginIndex = refContent.indexOf(wordStr, check);
                        int endIndex = beginIndex + wordStr.length() - 1;
                        check = endIndex;
                        wordLevel.put("word", wordStr);
                        wordLevel.put("beginindex", beginIndex);
                        wordLevel.put("endindex", endIndex);
                        // The scaled score is truncated; for example, a raw 7.9 gives 79 and
                        // bucket 0, 8.0 gives 80 and bucket 1, and 5.4 gives 54 and bucket 2.
                        int score = (int)(word.optDouble("score") * 10);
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
                    wordLevelArray.put(wordLevel);
                }
                wordLevelList.add(wordLevelArray.toString());
            }
        }

        return wordLevelList;
    }

    /**
     * Reads only the first line. overall is its score truncated to an int, and appraise joins the
     * score text with integrity and fluency, each read as an int, so a missing key gives 0.
     */
    public static void fillAppraise(JSONObject res, VoxResult vr) {
        JSONArray lines = res.optJSONArray("lines");
        if (lines != null && lines.length() > 0) {
            JSONObject line = lines.optJSONObject(0);
            vr.overall = (int)line.optDouble("score");
            vr.appraise = line.optString("score") + "," + line.optInt("integrity") + "," + line.optInt("fluency");

            JSONArray words = line.optJSONArray("words");
            if (words != null && words.length() > 0) {
                // A single-word line gives per-subword scores and one colour digit; several words
                // give one digit per word and leave wordScores as it was.
                if (words.length() == 1) {
                    JSONObject word = words.optJSONObject(0);
                    vr.wordScores = new ArrayList<KeyValuePair>();
                    JSONArray subWords = word.optJSONArray("subwords");
                    if (subWords != null) {
                        for (int k = 0;k < subWords.length(); k ++) {
                            String keyStr = subWords.optJSONObject(k).optString("subtext");
                            // Subword scores are scaled by 10 and truncated, then stored as text.
                            String valueStr = String.valueOf((int)(subWords.optJSONObject(k).optDouble("score") * 10));
                            // A trailing digit is removed from the subword text; for example,
                            // "ai4" becomes "ai".
                            if (TextUtils.isDigitsOnly(String.valueOf(keyStr.charAt(keyStr.length() - 1)))) {
                                keyStr = keyStr.substring(0, keyStr.length() - 1);
                            }
                            vr.wordScores.add(new KeyValuePair(keyStr, valueStr));
                            LogUtil.log("setWOrdScore", "subword:" + keyStr + "-score:" + valueStr);
                        }

                    }
                    String colorNote = new String();
                    int overall = vr.overall;
                    // Uses the unscaled line score stored in overall, with thresholds 80 and 56;
                    // for example, 56 gives "0" and 55 gives "2".
                    if (overall >= 80) {
                        colorNote += "1";
                    } else if (overall >= 56) {
                        colorNote += "0";
                    } else {
                        colorNote += "2";
                    }
                    vr.colorNote = colorNote;
                    LogUtil.log("setWOrdScore", "word:" + word.optString("text") + "-score:" + word.optDouble("score"));
                } else {
                    String colorNote = new String();
                    for (int i = 0; i < words.length(); i ++) {
                        JSONObject word = words.optJSONObject(i);
                        // Words of type 0, 4 or 7 add no digit, so colorNote can be shorter than
                        // the word list.
                        if (word.optInt("type") != 7 && word.optInt("type") != 4
                                && word.optInt("type") != 0) {
                            int score = (int)(word.optDouble("score") * 10);
                            if (score >= 80) {
                                colorNote += "1";
                            } else if (score >= 56) {
                                colorNote += "0";
                            } else {
                                colorNote += "2";
                            }
                        }
                        LogUtil.log("setWOrdScore", "word:" + word.optString("text") + "-score:" + word.optDouble("score"));

                    }
                    vr.colorNote = colorNote;
                }

            }


        }
    }

    public static void fillAudioCheck(JSONObject res, VoxResult vr) {
        try {
            // A missing or non-object "audioCheck" throws here; the exception is caught and
            // vr.audioCheck keeps its earlier value.
            JSONObject audioResult = res.getJSONObject("audioCheck");
            vr.audioCheck = new AudioCheck();
            // Each field is set only when its key exists, so absent keys keep the value the new
            // AudioCheck started with.
            if (audioResult.has("volume"))
                vr.audioCheck.volume = audioResult.optInt("volume");
            if (audioResult.has("clipping"))
                vr.audioCheck.clipping = audioResult.optInt("clipping");
            if (audioResult.has("cut")) {
                vr.audioCheck.cut = audioResult.optInt("cut");
            }
            if (audioResult.has("noise")) {
                vr.audioCheck.noise = audioResult.optInt("noise");
            }
            if (audioResult.has("tooShort")) {
                vr.audioCheck.tooShort = audioResult.optBoolean("tooShort");
            }
            if (audioResult.has("emptyAudio")) {
                vr.audioCheck.emptyAudio = audioResult.optBoolean("emptyAudio");
            }
        } catch (JSONException e) {
        }
    }

}
