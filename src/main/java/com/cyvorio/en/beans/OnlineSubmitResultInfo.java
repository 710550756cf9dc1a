/*
 * Reads the submit result code, which the response carries directly as the integer value of
 * "data"; a missing or non-numeric value gives 0.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineSubmitResultInfo extends BaseObject implements Serializable {
    public int result; //提交结果

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            result = jsonObject.optInt("data");
        }
    }


}
