/*
 * Write-only holder: the three setters store the header, sentence list and duration as given, and
 * nothing in this class reads them back.
 */
package com.cyvorio.rc.commons.lyric.bean;

import com.cyvorio.rc.commons.lyric.parser.ILyricParser;

import java.util.List;

/**
 * 一份解析后的歌词：头信息、按时间排序的句子和总时长（毫秒）。
 */
public class Lyric {

    private ILyricParser.LyricsHeader header;
    private List<Sentence> sentences;
    private int duration;

    public void setHeader(ILyricParser.LyricsHeader header) {
        this.header = header;
    }

    public void setSentences(List<Sentence> sentences) {
        this.sentences = sentences;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
