/*
 * Parses a response into a praise audio link, a list of UnitWordDataBean words and typed text
 * snippets, then uses the snippets to build chat-style messages for a word. buildMessages depends
 * on parse having filled textData; before that, getTextByType returns the empty string.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartAudioInfo extends BaseObject implements Serializable {

    private ArrayList<SmartAudioTextData> textData;
    public ArrayList<UnitWordDataBean> wordData;
    public String praiseAudio;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Without "data" both lists keep their earlier values; with it, both are rebuilt from
        // scratch.
        if (json == null || !json.has("data")) {
            return;
        }
        JSONObject jsonData = json.optJSONObject("data");
        praiseAudio = jsonData.optString("praiseAudio");

        wordData = new ArrayList<>();
        JSONArray wordArray = jsonData.optJSONArray("wordData");
        // A missing array leaves an empty list; each entry becomes its own bean even if it is not
        // an object.
        for (int i = 0; wordArray != null && i < wordArray.length(); i++) {
            JSONObject wordObject = wordArray.optJSONObject(i);
            UnitWordDataBean wordDataBean = new UnitWordDataBean();
            wordDataBean.parse(wordObject);
            wordData.add(wordDataBean);
        }
        textData = new ArrayList<>();
        JSONArray dataArray = jsonData.optJSONArray("textData");
        for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
            JSONObject object = dataArray.optJSONObject(i);
            SmartAudioTextData textData = new SmartAudioTextData();
            textData.parse(object);
            this.textData.add(textData);
        }
    }

    /**
     * Returns the text of the first snippet whose type matches, or the empty string when none
     * does.
     */
    public String getTextByType(int type) {
        if (textData == null || textData.isEmpty()) {
            return "";
        }
        for (SmartAudioTextData textData : this.textData) {
            if (textData.type == type) {
                return textData.text;
            }
        }
        return "";
    }

    /**
     * Always returns two messages in this order: the word's audio as messageType 0, then the type
     * 1 snippet text with the word as messageType 1; translation and highlighted are left unset.
     */
    public List<SmartAudioMessage> buildMessages(UnitWordDataBean dataBean) {
        List<SmartAudioMessage> messages = new ArrayList<>();
        SmartAudioMessage messageAudio = new SmartAudioMessage();
        messageAudio.audio = dataBean.audio;
        messageAudio.messageType = 0;
        messages.add(messageAudio);

        SmartAudioMessage messageText = new SmartAudioMessage();
        messageText.text = getTextByType(1);
        messageText.word = dataBean.word;
        messageText.messageType = 1;
        messages.add(messageText);
        return messages;
    }
}
