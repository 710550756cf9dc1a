/*
 * Reads one unit's summary and its words, handing each element of "unitWord" to
 * UnitWordDataBean.parse. OnlineWordCardBagInfo builds one of these per unit.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitWordWrapInfo extends BaseObject implements Serializable{

    public int unit;
    public String unitWordCnt;
    public String unitOwnWordCnt;
    public ArrayList<UnitWordDataBean> unitWords;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        if(json != null){

            unit = json.optInt("unit");
            // The two counts are kept as strings, unlike the integer unit number.
            unitWordCnt = json.optString("unitWordCnt");
            unitOwnWordCnt = json.optString("unitOwnWordCnt");
            // The list is rebuilt on each call and stays empty when "unitWord" is missing.
            unitWords = new ArrayList<>();
            JSONArray array  = json.optJSONArray("unitWord");
            for (int i = 0; array != null && i < array.length(); i++){
                JSONObject object = array.optJSONObject(i);
                UnitWordDataBean dataBean = new UnitWordDataBean();
                dataBean.parse(object);
                unitWords.add(dataBean);
            }

        }
    }
}
