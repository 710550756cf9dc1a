/*
 * Mutable record of where a user stopped listening to a section.
 */
package com.cyvorio.rc.commons.database.bean;

import java.io.Serializable;

/**
 * 听课程音频的收听进度（SectionTable 的一行）。
 */
public class SectionItem implements Serializable {
    public String courseId;
    public String sectionId;
    public String userId;
    public String path;
    /** 上次收听的位置，毫秒 */
    public long position;
    public long lastListenTime;

    /**
     * userId is not a constructor argument and stays null until assigned directly; lastListenTime
     * is stored as given, with no unit fixed here.
     */
    public SectionItem(String courseId, String sectionId, String path, long position, long lastListenTime) {
        this.courseId = courseId;
        this.sectionId = sectionId;
        this.path = path;
        this.position = position;
        this.lastListenTime = lastListenTime;
    }
}
