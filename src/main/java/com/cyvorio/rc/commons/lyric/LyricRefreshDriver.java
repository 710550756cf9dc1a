package com.cyvorio.rc.commons.lyric;

/**
 * 由 LyricRefreshController 统一驱动刷新的歌词显示方。
 */
public interface LyricRefreshDriver {
}
