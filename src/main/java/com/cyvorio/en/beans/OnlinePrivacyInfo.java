/*
 * Reads whether the user has agreed to the privacy policy from data.isAgreePrivacyPolicy. A null
 * response, a missing or non-object data, or a missing key all leave the flag false.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlinePrivacyInfo extends BaseObject implements Serializable {
    public boolean agreePrivacyPolicy;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(jsonObject != null){
            JSONObject data = jsonObject.optJSONObject("data");
            if(data!=null){
                this.agreePrivacyPolicy = data.optBoolean("isAgreePrivacyPolicy");
            }
        }
    }
}
