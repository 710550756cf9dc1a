// Stand-in for the Chivox speech-evaluation SDK class com.chivox.cube.pattern.LmText: one line of
// reference text with its weight (the app passes "1.0").
package com.chivox.cube.pattern;

public class LmText {

    public final String text;
    public final String weight;

    public LmText(String text, String weight) {
        this.text = text;
        this.weight = weight;
    }
}
