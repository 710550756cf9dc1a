/*
 * Parses one lesson's directory, taking the lesson fields from the "data" object and building a
 * SectionInfo for each "sectionInfo" entry. The file also holds VideoInfo, a Parcelable pair of
 * video type and path that parse does not fill.
 */
package com.cyvorio.en.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineCourseDirectoryInfo extends BaseObject implements Serializable {

    public String lessonDay;
    public String lessonTopic;
    public String lessonStarCnt;
    public String lessonZip;
    public List<SectionInfo> sectionInfos;
    public int lessonType;
    public int isReviewCourse;

    @Override
    public void parse(JSONObject jsonObject){
        super.parse(jsonObject);
        if(jsonObject!=null && jsonObject.has("data")){
            try {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    // Absent keys give an empty string from optString and 0 from optInt.
                    lessonDay = data.optString("lessonDay");
                    lessonTopic = data.optString("lessonTopic");
                    lessonStarCnt = data.optString("lessonStarCnt");
                    lessonType = data.optInt("lessonType");
                    isReviewCourse = data.optInt("isReviewCourse");
                    lessonZip = data.optString("lessonZip");

                    // A missing or non-array "sectionInfo" throws here, and the catch leaves
                    // sectionInfos null while the lesson fields above keep their values.
                    JSONArray sectionArray =data.getJSONArray("sectionInfo");

                    sectionInfos = new ArrayList<>();
                    for (int i =0;i<sectionArray.length();i++) {
                        sectionInfos.add(new SectionInfo(sectionArray.optJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inner, non-static class for one section, where a null entry leaves sectionId and status at 0
     * and cutVideo null.
     */
    public class SectionInfo extends BaseObject implements  Serializable{
        public int sectionId;
        public int status;
        public String cutVideo;

        public SectionInfo(JSONObject jsonObject){
            if(jsonObject!=null) {
                this.sectionId = jsonObject.optInt("sectionId");
                this.status = jsonObject.optInt("status");
                this.cutVideo = jsonObject.optString("cutVideo");
            }
        }
    }

    public static class VideoInfo implements Parcelable {

        public int videoType;
        public String videoPath;

        public VideoInfo() {
        }

        /**
         * Fields are read in the same order writeToParcel writes them, the int before the string,
         * and changing one order without the other misreads the parcel.
         */
        protected VideoInfo(Parcel in) {
            videoType = in.readInt();
            videoPath = in.readString();
        }

        /**
         * Returning 0 tells Android the parcel carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(videoType);
            dest.writeString(videoPath);
        }

        /**
         * Android needs this public static CREATOR field to rebuild VideoInfo instances and arrays
         * from a Parcel.
         */
        public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
            @Override
            public VideoInfo createFromParcel(Parcel in) {
                return new VideoInfo(in);
            }

            @Override
            public VideoInfo[] newArray(int size) {
                return new VideoInfo[size];
            }
        };
    }
}
