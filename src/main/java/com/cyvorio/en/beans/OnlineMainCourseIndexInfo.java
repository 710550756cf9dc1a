/*
 * Turns the main course index response into fields: the user's item and privacy flag, purchase and
 * map state, and a list of lesson statuses. parse reads the "data" object and builds one
 * LessonStatusInfo per entry of lessonStatusList. Each lesson whose courseDay equals
 * currentCourseDay is marked as current. A second pass over the finished list then sets
 * buyPosition on status-4 lessons according to their neighbours. That pass needs the whole list
 * built first, because it looks one entry ahead.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineMainCourseIndexInfo extends BaseObject implements Serializable {
    public UserItem userInfo;
    public boolean isAgreePrivacyPolicy;
    public boolean isBuy;
    public boolean isHoliday;
    public int lockAllCourse;
    public boolean isShowRedIcon;
    public boolean isShowSignBtn;
    public String openCartoonVideo;
    public boolean hasCurrentCourse; //是否有当前课

    public int currentCourseDay;
    public int currentMapId;
    public String currentMapLevel;
    public int maxMapId;
    public boolean isToNextMap;

    public ArrayList<LessonStatusInfo> lessonStatusList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null && jsonObject.has("data")) {
            try {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    // getJSONObject and getJSONArray throw JSONException when their key is
                    // missing; the catch below then ends parsing, so every field after that point
                    // keeps its earlier value.
                    JSONObject userObj = data.getJSONObject("userInfo");
                    userInfo = new UserItem(userObj.toString());
                    isAgreePrivacyPolicy = userObj.optBoolean("isAgreePrivacyPolicy");

                    isBuy = data.optBoolean("isBuy");
                    isHoliday = data.optBoolean("isHoliday");
                    lockAllCourse = data.optInt("LockAllCourse");
                    currentCourseDay = data.optInt("currentCourseDay");
                    isShowRedIcon = data.optBoolean("isShowRedIcon");
                    isShowSignBtn = data.optBoolean("isShowSignBtn");
                    openCartoonVideo = data.optString("openCartoonVideo");

                    currentMapId = data.optInt("currentMapId");
                    currentMapLevel = data.optString("currentMapLevel");
                    maxMapId = data.optInt("maxMapId");
                    // isToNextMap arrives as an integer and only 1 counts as true, so 0, 2 or a
                    // missing key all give false.
                    isToNextMap = data.optInt("isToNextMap") == 1 ? true : false;

                    JSONArray lessonData = data.getJSONArray("lessonStatusList");
                    lessonStatusList = new ArrayList<>();
                    for (int j = 0; j < lessonData.length(); j++) {
                        JSONObject lessonObject = lessonData.optJSONObject(j);
                        LessonStatusInfo lessonStatusInfo = new LessonStatusInfo(lessonObject);
                        // Every lesson whose courseDay matches is marked, so two lessons with the
                        // same day would both be current; a missing currentCourseDay parses as 0
                        // and then matches only a lesson with courseDay 0.
                        if(currentCourseDay == lessonStatusInfo.courseDay){
                            lessonStatusInfo.isCurrent = true; //设置当前课程
                            hasCurrentCourse = true;
                        }
                        lessonStatusList.add(lessonStatusInfo);
                    }

                    //标记与相邻课程同为状态4的课程位置
                    for (int j = 0; j < lessonStatusList.size(); j++) {
                        LessonStatusInfo statusInfo = lessonStatusList.get(j);
                        if(statusInfo.status == 4){
                            int index = j - 1;
                            int index2 = j + 1;
                            // A status-4 lesson with a status-4 left neighbour gets 2, otherwise
                            // one with a status-4 right neighbour gets 1, and an isolated one
                            // keeps the value LessonStatusInfo gave it; statuses 1,4,4,4 give
                            // buyPosition unchanged,1,2,2.
                            if(index >= 0 && lessonStatusList.get(index).status == 4){
                                statusInfo.buyPosition = 2;
                            }else if(index2<lessonStatusList.size() && lessonStatusList.get(index2).status == 4){
                                statusInfo.buyPosition = 1;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
