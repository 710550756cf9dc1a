/*
 * Rescores Chinese per-character evaluation results. recalculateScores copies the result JSON and
 * replaces each details entry's score with a weighted mean of its phone scores, using isVowel to
 * give finals double weight. The singleton is created lazily and holds no state.
 */
package com.cyvorio.rc.commons.xutils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中文单字评测的重新计分：韵母决定一个字读得准不准，所以韵母的得分占更大的比重。
 */
public class VowelUtils {

    private static VowelUtils instance;

    public static VowelUtils getInstance() {
        if (instance == null) {
            instance = new VowelUtils();
        }
        return instance;
    }

    /**
     * 每个字（details 的一项）的得分改为它各音素（phone）得分的加权平均：
     * 含元音的音素（韵母）权重 2，其余（声母）权重 1。例：声母 60、韵母 90 得 80。
     * 没有音素的字保留原分。返回新的结果对象，原对象不变。
     */
    public JSONObject recalculateScores(JSONObject res) throws JSONException {
        // Round-tripping through toString gives an independent copy, so the caller's object is
        // never modified.
        JSONObject result = new JSONObject(res.toString());
        JSONArray details = result.optJSONArray("details");
        if (details != null) {
            for (int i = 0; i < details.length(); i++) {
                JSONObject detail = details.getJSONObject(i);
                JSONArray phones = detail.optJSONArray("phone");
                if (phones == null || phones.length() == 0) {
                    continue;
                }
                int total = 0;
                int weights = 0;
                for (int k = 0; k < phones.length(); k++) {
                    JSONObject phone = phones.getJSONObject(k);
                    // Any phone containing a, e, i, o, u, v or ü counts as a final: "zh" weighs 1
                    // and "ang" weighs 2.
                    int weight = isVowel(phone.optString("char")) ? 2 : 1;
                    total += phone.optInt("score") * weight;
                    weights += weight;
                }
                // Float division, then rounding: 60 and 85 give (60 + 170) / 3 = 76.67, stored as
                // 77.
                detail.put("score", Math.round((float) total / weights));
            }
        }
        return result;
    }

    private boolean isVowel(String phone) {
        return phone.toLowerCase().matches(".*[aeiouvü].*");
    }
}
