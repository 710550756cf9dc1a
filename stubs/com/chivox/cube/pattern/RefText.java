// Stand-in for the Chivox speech-evaluation SDK class com.chivox.cube.pattern.RefText: the
// reference a recording is evaluated against: an id and its lines (LmText). The app passes null
// for the other three parts.
package com.chivox.cube.pattern;

import java.util.List;

public class RefText {

    public final String id;
    public final String text;
    public final List<LmText> lmTexts;
    public final String pinyin;
    public final String phonetic;

    public RefText(String id, String text, List<LmText> lmTexts, String pinyin, String phonetic) {
        this.id = id;
        this.text = text;
        this.lmTexts = lmTexts;
        this.pinyin = pinyin;
        this.phonetic = phonetic;
    }
}
