/*
 * Mutable sentence holder filled through setters; only the begin time and duration can be read
 * back, and the words list is kept as passed in.
 */
package com.cyvorio.rc.commons.lyric.bean;

import java.util.List;

/**
 * 歌词中的一句：序号、开始时间与时长（毫秒）、文字、拆出的词，以及是否带 [p] 标记。
 */
public class Sentence {

    private int index;
    private long beginTime;
    /**
     * Stored as given; nothing here ties it to the words' durations or to the next sentence's
     * begin time.
     */
    private long duration;
    private String content;
    private List<Word> words;
    private boolean marked;

    public void setIndex(int index) {
        this.index = index;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }
}
