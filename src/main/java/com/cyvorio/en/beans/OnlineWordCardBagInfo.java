/*
 * Reads a word-card bag response: the counts and lock flag from its "data" object, the list of
 * unit numbers, and one UnitWordWrapInfo per entry of "unitWordData", each of which parses its own
 * unit's words. A successful run of parse replaces both lists.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineWordCardBagInfo extends BaseObject implements Serializable {
    public int currentUnit;
    public int lockAllCourse;
    public int totalOwnWordCnt;
    public int unitOwnWordCnt;
    public int unitWordCnt;
    public int wordCnt;

    public ArrayList<Integer> unitList;
    public ArrayList<UnitWordWrapInfo> unitWordData;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null && json.has("data")) {
            try {
                JSONObject jsonObject = json.optJSONObject("data");

                if(jsonObject!=null) {
                    currentUnit = jsonObject.optInt("currentUnit");
                    // This key is capitalized, unlike the others; a missing key yields 0.
                    lockAllCourse = jsonObject.optInt("LockAllCourse");
                    totalOwnWordCnt = jsonObject.optInt("totalOwnWordCnt");
                    unitOwnWordCnt = jsonObject.optInt("unitOwnWordCnt");
                    unitWordCnt = jsonObject.optInt("unitWordCnt");
                    wordCnt = jsonObject.optInt("wordCnt");

                    // getJSONArray throws when "unitList" is missing or not an array; the catch
                    // below then leaves the counts set but both lists at their earlier values, and
                    // a missing "unitWordData" likewise keeps the old unitWordData after unitList
                    // is rebuilt.
                    JSONArray unitListArray = jsonObject.getJSONArray("unitList");
                    unitList = new ArrayList<>();
                    for (int i = 0; i < unitListArray.length(); i++) {
                        unitList.add(unitListArray.optInt(i));
                    }

                    JSONArray array = jsonObject.getJSONArray("unitWordData");
                    unitWordData = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        UnitWordWrapInfo wordWrapInfo = new UnitWordWrapInfo();
                        // A non-object entry yields null, which is passed on as is;
                        // UnitWordWrapInfo.parse reads no fields from null, yet the wrapper is
                        // still added.
                        wordWrapInfo.parse(object);
                        unitWordData.add(wordWrapInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
}
