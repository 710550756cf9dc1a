/*
 * Holds a resource package id and a preload zip path, and moves them to and from a JSON string.
 * The string constructor and toJsonString use the same two flat keys, so a stored string can be
 * read back. parse reads the same keys from inside the "data" object of a response.
 */
package com.cyvorio.en.beans;

import android.text.TextUtils;

import com.hyena.framework.datacache.BaseObject;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineResource extends BaseObject {

    //应用使用的资源包id
    public int resourceId;
    //需要预加载的资源包路径
    public String preloadZip;

    public OnlineResource(){

    }

    public OnlineResource(String jsonString){
        // A null string becomes empty, which JSONObject rejects with a JSONException; the catch
        // prints it and leaves resourceId 0 and preloadZip null.
        if(jsonString == null){
            jsonString = "";
        }
        JSONObject object = null;
        try {
            object = new JSONObject(jsonString);
            if(object!=null){
                this.resourceId = object.optInt("resourceId");
                this.preloadZip = object.optString("preloadZip");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parse(JSONObject jsonObject){
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if(data!=null){
            this.resourceId = data.optInt("resourceId");
            this.preloadZip = data.optString("preloadZip");
        }
    }

    public String toJsonString(){
        JSONObject object = new JSONObject();
        try {
            object.put("resourceId", this.resourceId);
            // An empty or null path is written as an empty string, so the preloadZip key is always
            // written to the output.
            if(TextUtils.isEmpty(preloadZip)) {
                object.put("preloadZip", "");
            }else{
                object.put("preloadZip", this.preloadZip);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
