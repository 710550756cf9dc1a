/*
 * Serializable holder for one push message: its type, title, content and the homework, class and
 * section ids it refers to. All of these are public fields set directly by callers.
 */
package com.cyvorio.rc.commons.database.bean;

import java.io.Serializable;

/**
 * 消息中心
 */
public class PushInfoItem implements Serializable {

    /**
     * 消息类型
     */
    public int msgType;

    /**
     * 消息标题
     */
    public String title;

    /**
     * 消息内容
     */
    public String content;

    /***
     * 作业id
     */
    public String homeWorkId;

    /**
     * 班级id
     */
    public String classId;

    /**
     * 章节id
     */
    public String sectionId;


    /**
     * msgType and sectionId are printed right after their labels, so msgType 3 appears as
     * msgType3, while the other fields print as label=value.
     */
    @Override
    public String toString() {
        return "PushInfo [msgType" + msgType + ", title=" + title + ",sectionId" + sectionId + ", content=" + content + ", homeWorkId"
                + "=" + homeWorkId + ", classID" + "=" + classId + "]";
    }
}
