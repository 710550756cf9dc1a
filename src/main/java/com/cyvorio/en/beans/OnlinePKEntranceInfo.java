/*
 * Reads the PK entrance data: the user's nickname, ticket count, integral as a string and coin
 * count. Missing numeric keys parse as 0 and missing strings parse as empty strings.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlinePKEntranceInfo extends BaseObject implements Serializable {
    public String nickName;
    public int pkTicket;
    public String pkIntegral;
    public int coin;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(jsonObject.has("data")){
            JSONObject data = jsonObject.optJSONObject("data");
            this.nickName = data.optString("nickName");
            this.pkTicket = data.optInt("pkTicket");
            this.pkIntegral = data.optString("pkIntegral");
            this.coin = data.optInt("coin");
        }
    }
}
