/*
 * Picture-homework entry filled from a JSON object by parse.
 */
package com.cyvorio.en;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 图片作业信息
 */
public class PicWorkInfo extends BaseObject implements Serializable {
    public String questionId;//题号

    public String userVoiceUrl;//音频地址

    public String imageUrl;//图片地址

    @Override
    public void parse(JSONObject jsonObject) {
        this.questionId = jsonObject.optString("questionId");
        this.userVoiceUrl = jsonObject.optString("userVoiceUrl");
        // The image URL comes from the key image, and a missing key does not throw.
        this.imageUrl = jsonObject.optString("image");
    }
}
