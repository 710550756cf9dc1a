/*
 * Decrypts an upload token response: after the base parse, the "resp" field is Base64-decoded and
 * AES-decrypted with aesKey and aesIv, and its token, expiry timestamp and domain name fill the
 * inherited fields.
 */
package com.cyvorio.en.base.bean;

import com.hyena.framework.security.Base64;
import com.cyvorio.base.online.OnlineUploadInfo;
import com.cyvorio.rc.commons.xutils.AESUtils;

import org.json.JSONObject;

public class OnlineUploadQiniuInfo extends OnlineUploadInfo {
    public String aesKey;
    public String aesIv;
    private String decryptedResp;
    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        try {
            // aesKey and aesIv must be set before parse runs, and any failure in these steps is
            // only logged.
            decryptedResp = AESUtils.decrypt(aesKey.getBytes(), aesIv.getBytes(), Base64.decode(object.optString("resp")));
            JSONObject response = new JSONObject(decryptedResp);
            super.token = response.optString("token");
            super.expiredTimeStamp = response.optLong("expiredTimeStamp");
            super.domainName = response.optString("domainName");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
