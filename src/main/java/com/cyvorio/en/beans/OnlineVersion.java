/*
 * Holds the version record from a response's "data" object and writes it back out as JSON text.
 * parse fills the six fields, and toString rebuilds a flat JSONObject from them, so toString's
 * output has the fields at the top level, not under "data".
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineVersion extends BaseObject {

    public int type;

    public String version;

    public String pubDate;

    public String newFeature;

    public String description;

    public String downloadUrl;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // When "data" is absent or not an object, every field keeps its earlier value; missing
        // keys inside it give 0 or the empty string.
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject != null) {
            type = jsonObject.optInt("type");
            version = jsonObject.optString("version");
            pubDate = jsonObject.optString("pubDate");
            newFeature = jsonObject.optString("newFeature");
            description = jsonObject.optString("description");
            downloadUrl = jsonObject.optString("downloadUrl");
        }
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("version", version);
            object.put("pubDate", pubDate);
            object.put("newFeature", newFeature);
            object.put("description", description);
            object.put("downloadUrl", downloadUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return object.toString();
    }
}
