/*
 * Write-only word holder: each field has a setter and none has a getter, so nothing in this class
 * reads the values back.
 */
package com.cyvorio.rc.commons.lyric.bean;

/**
 * 句子中的一个词：在句中的序号、所属句子序号、来源标注、文字、开始时间与时长（毫秒）。
 */
public class Word {

    private int index;
    /**
     * Links the word to its sentence by index rather than by reference.
     */
    private int sentenceIndex;
    private String source;
    private String content;
    private long beginTime;
    private long duration;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSentenceIndex(int sentenceIndex) {
        this.sentenceIndex = sentenceIndex;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
