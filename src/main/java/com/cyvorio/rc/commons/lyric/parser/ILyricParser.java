/*
 * Contract for turning raw lyric text into a Lyric: parseHeader yields a LyricsHeader, which parse
 * then takes together with the content.
 */
package com.cyvorio.rc.commons.lyric.parser;

import com.cyvorio.rc.commons.lyric.bean.Lyric;

import java.util.ArrayList;

/**
 * 歌词解析器：先解析头信息，再解析正文。
 */
public interface ILyricParser {

    LyricsHeader parseHeader(String content);

    Lyric parse(LyricsHeader header, String content);

    /**
     * 歌词头信息（标题、作者等标签）。
     */
    class LyricsHeader {
    }

    /**
     * 一个时间标签对应的一行：开始时间标签、下一行的时间标签、文字和 [p] 标记。
     */
    class LyricLineInfo {
        /**
         * Times are kept here as unparsed strings.
         */
        public String startTime;
        public String nextTime;
        public String content;
        public boolean marked;
    }

    /**
     * 按开始时间排好序的行。
     */
    class LyricList extends ArrayList<LyricLineInfo> {
    }
}
