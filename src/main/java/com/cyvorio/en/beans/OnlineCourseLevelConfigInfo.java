/*
 * Parses a level configuration whose "data" is an array, turning each element into a
 * CourseLevelInfo. Each CourseLevelInfo in turn builds a CourseLevelMapInfo for each item of its
 * "levelMapList". Each map entry keeps only the image string that matches its highlight flag.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineCourseLevelConfigInfo extends BaseObject implements Serializable {

    public List<CourseLevelInfo> levels;

    @Override
    public void parse(JSONObject jsonObject){
        super.parse(jsonObject);
        if(jsonObject!=null && jsonObject.has("data")){
            try {
                // Here "data" must be an array; if it is an object or any other type, getJSONArray
                // throws and levels stays null.
                JSONArray dataArray=jsonObject.getJSONArray("data");
                if(dataArray!=null) {
                    // A fresh list is made on each parse, so parsing again replaces the levels
                    // rather than adding to them.
                    levels=new ArrayList<>();
                    for (int i=0;i<dataArray.length();i++) {
                        JSONObject object=dataArray.optJSONObject(i);
                        CourseLevelInfo info=new CourseLevelInfo(object);
                        levels.add(info);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * As a static nested class, its instances hold no reference to the outer info object.
     */
    public static class CourseLevelInfo extends BaseObject implements Serializable {

        public String levelKey;
        public String levelCourseCnt;
        public int levelStatus;

        public boolean highlighted;
        public List<CourseLevelMapInfo> mapList;

        /**
         * The scalar fields are set before levelMapList is read, so a missing or non-array list
         * leaves them set and mapList null once the exception is caught.
         */
        public CourseLevelInfo(JSONObject jsonObject){
            super.parse(jsonObject);
            if(jsonObject!=null) {
                try {
                    levelKey=jsonObject.optString("levelKey");
                    levelCourseCnt=jsonObject.optString("levelCourseCnt");
                    levelStatus=jsonObject.optInt("levelStatus");
                    JSONArray mapArray=jsonObject.getJSONArray("levelMapList");
                    mapList = new ArrayList<>();
                    for (int i=0;i<mapArray.length();i++) {
                        JSONObject object=mapArray.optJSONObject(i);
                        CourseLevelMapInfo mapInfo=new CourseLevelMapInfo(object);
                        mapList.add(mapInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class CourseLevelMapInfo extends BaseObject implements Serializable {

        public int mapId;
        public String mapLevel;
        public int isHighLight;
        public String mapImage;

        public CourseLevelMapInfo(JSONObject jsonObject){
            super.parse(jsonObject);
            mapId=jsonObject.optInt("mapId");
            mapLevel=jsonObject.optString("mapLevel");
            isHighLight=jsonObject.optInt("isHighLight");
            // Only a value of exactly 1 picks mapLightImg; 0, 2 or a missing key all pick
            // mapGrayImg.
            if(isHighLight==1) {
                mapImage = jsonObject.optString("mapLightImg");
            } else {
                mapImage = jsonObject.optString("mapGrayImg");
            }
        }

    }
}
