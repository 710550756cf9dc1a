/*
 * Holds a static instance slot and a Vector of LyricRefreshDriver objects behind a private
 * constructor.
 */
package com.cyvorio.rc.commons.lyric;

import java.util.Vector;

/**
 * 歌词刷新控制器
 *
 *
 */
public class LyricRefreshController {

    private static LyricRefreshController instance = null;

    private Vector<LyricRefreshDriver> drivers = null;

    private LyricRefreshController() {

    }

}
