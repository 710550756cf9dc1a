/*
 * Collects candidate nicknames from data.nameList in response order. A missing nameList leaves the
 * list empty, and parse appends without clearing, so parsing twice adds the names again.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineRandomNickNameInfo extends BaseObject {
    public ArrayList<String> nameList = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(jsonObject.has("data")){
            JSONObject data = jsonObject.optJSONObject("data");
            JSONArray nameListArr = data.optJSONArray("nameList");
            if(nameListArr!=null){
                for (int i = 0; i < nameListArr.length(); i++) {
                    nameList.add(nameListArr.optString(i));
                }
            }
        }
    }
}
