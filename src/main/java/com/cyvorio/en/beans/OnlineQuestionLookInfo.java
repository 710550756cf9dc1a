/*
 * Reads a "look" question that can carry three media kinds: opening clips for a guide lesson,
 * picture book pages, and a video. parse appends a tag to mediaTypes for each kind present, always
 * in the order guide, picture, video. For example, two openings and a video with no questionData
 * give mediaTypes [guide, video]. Each picture book page holds point-read spots, and each spot has
 * a word, audio and integer locations.
 */
package com.cyvorio.en.beans;

import android.text.TextUtils;

import com.hyena.framework.datacache.BaseObject;
import com.cyvorio.en.question.look.GuideLessonView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineQuestionLookInfo extends BaseObject implements Serializable {
    public int questionId;
    public List<String> mediaTypes = new ArrayList<>(); //类型 guide 引导课  picture 绘本 video 影视题

    public List<GuideLessonView.OpeningInfo> openingInfos = new ArrayList<>();//播片
    public List<PictureBookInfo> pictureBooks = new ArrayList<>();//绘本


    public String video;//影视课


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(jsonObject.has("data")){
            JSONObject data = jsonObject.optJSONObject("data");
            this.questionId = data.optInt("questionId");
            JSONArray opening = data.optJSONArray("opening");
            // A null or empty opening array adds no entries and no "guide" tag, so the tag appears
            // only when at least one opening was parsed.
            if(opening!=null && opening.length()>0){
                for (int i = 0; i < opening.length(); i++) {
                    JSONObject jsonObject1 = opening.optJSONObject(i);
                    GuideLessonView.OpeningInfo openingInfo = new GuideLessonView.OpeningInfo(jsonObject1);
                    this.openingInfos.add(openingInfo);
                }
                mediaTypes.add("guide");
            }

            JSONArray questionData = data.optJSONArray("questionData");
            // The same rule holds for picture pages: "picture" is added only after a non-empty
            // questionData array was read.
            if(questionData!=null && questionData.length()>0){
                for (int i = 0; i < questionData.length(); i++) {
                    JSONObject jsonObject1 = questionData.optJSONObject(i);
                    PictureBookInfo pictureBookInfo = new PictureBookInfo(jsonObject1);
                    pictureBooks.add(pictureBookInfo);
                }
                mediaTypes.add("picture");
            }

            // optString gives an empty string for a missing video, which TextUtils.isEmpty treats
            // like null, so no "video" tag is added.
            video = data.optString("video");
            if(!TextUtils.isEmpty(video)){
                mediaTypes.add("video");
            }
         }
    }


    /**
     * title and index are never set by the constructor, so they stay null and 0 after parsing.
     */
    public static class PictureBookInfo extends BaseObject implements Serializable {

        public String image;
        public String word;
        public String audio;
        public String title;
        public int index;
        public int isRepeat;

        public List<PointInfo> pointReads = new ArrayList<>();

        public PictureBookInfo(JSONObject jsonObject) {
            super.parse(jsonObject);
            this.image = jsonObject.optString("image");
            this.word = jsonObject.optString("word");
            this.audio = jsonObject.optString("audio");
            this.isRepeat = jsonObject.optInt("isRepeat");

            JSONArray pointRead = jsonObject.optJSONArray("pointRead");
            // pointRead must be present, since its length is read without a null check, and the
            // same holds for location inside each PointInfo.
            int length = pointRead.length();
            for (int i = 0; i < length; i++) {
                pointReads.add(new PointInfo(pointRead.optJSONObject(i)));
            }
        }

    }

    public static class PointInfo extends BaseObject implements Serializable {
        public String word;
        public String audio;
        public List<Integer> locations = new ArrayList<>();

        public PointInfo(JSONObject jsonObject) {
            super.parse(jsonObject);
            this.word = jsonObject.optString("word");
            this.audio = jsonObject.optString("audio");
            JSONArray location = jsonObject.optJSONArray("location");
            int length = location.length();
            for (int i = 0; i < length; i++) {
                // optInt yields 0 for an entry that is not a number, so the list keeps the array's
                // length.
                locations.add(location.optInt(i));
            }
        }
    }

}
