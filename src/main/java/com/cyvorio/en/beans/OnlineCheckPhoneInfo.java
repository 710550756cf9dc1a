/*
 * Reads the status, expireTime and isFirstRegister integers of a phone check response from its
 * "data" object, after the base parse.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineCheckPhoneInfo extends BaseObject implements Serializable{
    public int status;
    public int expireTime;
    public int isFirstRegister;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(jsonObject!=null) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            // A missing "data" object leaves all three fields at 0, and optInt also gives 0 for
            // keys that are absent or not numeric.
            if(dataObject==null) return;
            status = dataObject.optInt("status");
            expireTime = dataObject.optInt("expireTime");
            isFirstRegister = dataObject.optInt("isFirstRegister");
        }
    }
}
