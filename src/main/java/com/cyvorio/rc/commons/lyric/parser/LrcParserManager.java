/*
 * Lazily creates one shared manager whose createParser returns a new LrcParser on every call,
 * without looking at the file name or content.
 */
package com.cyvorio.rc.commons.lyric.parser;

/**
 * lrc转换类管理器
 *
 *
 */
public class LrcParserManager {

    private static LrcParserManager instance = null;

    private LrcParserManager() {

    }

    public static LrcParserManager getInstance() {
        if (instance == null) {
            instance = new LrcParserManager();
        }
        return instance;
    }

    public ILyricParser createParser(String fileName, String content) {
        ILyricParser parser = new LrcParser();
        return parser;
    }

}
