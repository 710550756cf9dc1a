/*
 * Parses the course calendar response: first the scalar progress fields from "data", then one
 * CourseCalendar for each entry of "courseCalendar", then the strings of "vacationDay". A
 * JSONException is only printed, so the object can be left partly parsed.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineCourseCalendarInfo extends BaseObject implements Serializable {

    public String startDate;
    public String endDate;
    public int currentLessonDay;
    public String currentCourseDate;
    public int doneCourseDayCount;
    public List<CourseCalendar> courseCalendar;
    /**
     * The list is created once with the object and parse only appends to it, so a second parse
     * keeps the earlier entries.
     */
    public List<String> vacationDays = new ArrayList<>();

    public boolean isShowRedIcon;

    @Override
    public void parse(JSONObject jsonObject){
        super.parse(jsonObject);
        if(jsonObject!=null && jsonObject.has("data")){
            try {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    this.startDate = data.optString("startDate");
                    this.endDate = data.optString("endDate");
                    this.currentLessonDay = data.optInt("currentLessonDay");
                    this.currentCourseDate = data.optString("currentCourseDate");
                    this.doneCourseDayCount = data.optInt("doneCourseDayCount");
                    this.isShowRedIcon = data.optBoolean("isShowRedIcon");

                    // getJSONArray throws when the key is absent or is not an array. The catch
                    // then leaves courseCalendar null and vacationDays untouched, while the scalar
                    // fields above keep their values.
                    JSONArray calendarInfos=data.getJSONArray("courseCalendar");
                    courseCalendar = new ArrayList<>();
                    for (int i= 0;i<calendarInfos.length();i++) {
                        courseCalendar.add(new CourseCalendar(calendarInfos.optJSONObject(i)));
                    }

                    // This array is read after courseCalendar is filled, so a missing
                    // "vacationDay" skips only the vacation days.
                    JSONArray vacationDayInfos=data.getJSONArray("vacationDay");
                    for (int i= 0;i<vacationDayInfos.length();i++) {
                        vacationDays.add(vacationDayInfos.optString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inner, non-static class for one calendar day. A null entry, which optJSONObject returns for
     * items that are not objects, leaves date null and both ints at 0.
     */
    public class CourseCalendar extends BaseObject implements Serializable {

        public String date;
        public int lessonDay;
        public int status;

        public CourseCalendar(JSONObject jsonObject){
            if(jsonObject!=null){
                this.date = jsonObject.optString("date");
                this.lessonDay = jsonObject.optInt("lessonDay");
                this.status = jsonObject.optInt("status");
            }
        }
    }
}
