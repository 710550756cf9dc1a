/*
 * Reads the practice entry data: the start and end days as strings and the highest score. A
 * missing "data" key or a non-object "data" value leaves all three at their defaults, null and 0.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlinePractiveEnterInfo extends BaseObject implements Serializable {
    public String startDay;
    public String endDay;
    public int highestScore;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(jsonObject != null && jsonObject.has("data")){
            JSONObject data = jsonObject.optJSONObject("data");
            if(data!=null) {
                this.startDay = data.optString("startDay");
                this.endDay = data.optString("endDay");
                this.highestScore = data.optInt("highestScore");
            }
        }
    }
}
