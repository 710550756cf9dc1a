package com.cyvorio.en.beans;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One lesson node of the map. status: 1 started, 2 done, 3 locked, 4 needs purchase; type: 2/7
 * video, 3 carnival, 4 practice test (testType 1/2), 5/6 picture book, 8 song.
 */
public class LessonStatusInfo implements Serializable {
    public int lessonDay;
    public int courseDay;
    public int index;
    public int status;
    public int type;
    public int testType;
    public String unit;
    public boolean isCurrent;
    /** 1 first, 2 second of two neighbouring purchase nodes, 0 otherwise. */
    public int buyPosition;

    /**
     * Placeholder node number n, shown when the map could not be loaded.
     */
    public LessonStatusInfo(int n) {
        lessonDay = n;
        courseDay = n;
        index = n;
    }

    public LessonStatusInfo(JSONObject json) {
        lessonDay = json.optInt("lessonDay");
        courseDay = json.optInt("courseDay");
        index = json.optInt("index");
        status = json.optInt("status");
        type = json.optInt("type");
        testType = json.optInt("testType");
        unit = json.optString("unit");
    }
}
