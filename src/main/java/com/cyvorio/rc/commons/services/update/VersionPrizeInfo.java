/*
 * Holds version and prize details that can be built from a JSON object. The fields are public and
 * can be set directly or read from the object's keys.
 */
package com.cyvorio.rc.commons.services.update;

import java.io.Serializable;

import org.json.JSONObject;

public class VersionPrizeInfo implements Serializable {

    public int versionId;
    public int version;
    public String info;
    public String prizeType;
    public int prizeNum;

    public String appStoreUrl;

    public VersionPrizeInfo() {

    }

    public VersionPrizeInfo(JSONObject jsonObject) {
        // A null object leaves every int at 0 and every String at null.
        if (jsonObject == null) {
            return;
        }

        // The "id" key fills versionId. Missing keys give 0 for the int fields and an empty string
        // for the String fields, because the opt getters are used.
        versionId = jsonObject.optInt("id");
        version = jsonObject.optInt("version");
        info = jsonObject.optString("info");
        prizeType = jsonObject.optString("prizeType");
        prizeNum = jsonObject.optInt("prizeNum");
        appStoreUrl = jsonObject.optString("appStoreUrl");
    }

}
