/*
 * Reads the result of submitting a word, taking the status, word, sound mark and audio link from
 * the response's "data" object. Without "data" the fields keep their current values; missing keys
 * give 0 or the empty string.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class SubmitWordResultInfo extends BaseObject implements Serializable {
    public int status;
    public String word;
    public String soundMark;
    public String audioUrl;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null && json.has("data")) {
            JSONObject object = json.optJSONObject("data");
            status = object.optInt("status");
            word = object.optString("word");
            soundMark = object.optString("soundMark");
            audioUrl = object.optString("audioUrl");
        }
    }
}
