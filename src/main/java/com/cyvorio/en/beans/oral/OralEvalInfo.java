/*
 * Holds an oral evaluation item: a transcript, an evaluation type, and a sample word with its
 * audio URL and id, which start with fixed defaults. parse only delegates to the base parse and
 * sets none of these fields itself.
 */
package com.cyvorio.en.beans.oral;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OralEvalInfo extends BaseObject implements Serializable {

    public String transcript;

    public int evalType;

    public String sampleWord = "hello";

    public String audioUrl = "https://media.example/english/dubeienglish/599714e7a3de9f1634d27ef5.mp3";

    public String audioId = "3025874";


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
    }
}
