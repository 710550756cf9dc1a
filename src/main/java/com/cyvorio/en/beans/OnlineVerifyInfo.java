/*
 * Reads whether a verification succeeded from data.isSuccess. A null response, a missing or
 * non-object data, or a missing key all leave isSuccess false.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineVerifyInfo extends BaseObject implements Serializable {
    public boolean isSuccess;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(jsonObject != null){
            JSONObject data = jsonObject.optJSONObject("data");
            if(data!=null){
                this.isSuccess = data.optBoolean("isSuccess");
            }
        }
    }
}
