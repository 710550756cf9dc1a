package com.cyvorio.base.online;

import com.hyena.framework.datacache.BaseObject;

import org.json.JSONObject;

/**
 * Answer of an upload-credentials request: the upload token, when it expires, and the storage
 * address (domainName) that files are posted to and served from.
 */
public class OnlineUploadInfo extends BaseObject {
    public String token;
    public long expiredTimeStamp;
    public String domainName;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        JSONObject data = object == null ? null : object.optJSONObject("data");
        if (data != null) {
            token = data.optString("token");
            expiredTimeStamp = data.optLong("expiredTimeStamp");
            domainName = data.optString("domainName");
        }
    }
}
