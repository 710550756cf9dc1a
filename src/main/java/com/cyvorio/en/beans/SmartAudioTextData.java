/*
 * Reads one typed text snippet, which SmartAudioInfo.getTextByType looks up by type. A null object
 * leaves type at 0 and text at null.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class SmartAudioTextData extends BaseObject implements Serializable {

    public int type;
    public String text;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json == null) {
            return;
        }
        type = json.optInt("type");
        text = json.optString("text");
    }
}
