/*
 * Plain mutable record of one downloaded audio section, with public fields and no logic; status is
 * a plain int with no meaning fixed here.
 */
package com.cyvorio.rc.commons.database.bean;

import java.io.Serializable;

/**
 * 听课程下载记录（ListenDownloadTable 的一行）。
 */
public class ListenDownloadItem implements Serializable {
    public String sectionId;
    public String sectionName;
    public int sectionNumber;
    public long duration;
    public String courseName;
    public String audioUrl;
    public String imgUrl;
    public String localPath;
    public String userId;
    public String courseId;
    public int status;
}
