/*
 * Holds one payment response. parse decodes the Base64 resp field and decrypts it with AES using
 * aesKey and aesIv, which must be set before parsing. It then reads id, status and the optional
 * gift sectionID from the decrypted JSON.
 */
package com.cyvorio.en.payment;

import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.security.Base64;
import com.cyvorio.en.utils.AESUtils;

import org.json.JSONObject;

/**
 * 支付宝/微信支付
 */

public class PaymentResultInfo extends BaseObject {

    /**
     * 订单id
     */
    public String billId;

    public String sectionId;

    public String status;

    public String aesKey;

    public String aesIv;

    public String decryptedJson;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        try {
            // Any failure is caught: if decryption throws, every field keeps its earlier value.
            decryptedJson = AESUtils.decrypt(aesKey.getBytes(), aesIv.getBytes(), Base64.decode(object.optString("resp")));
            JSONObject resultObj = new JSONObject(decryptedJson);
            billId = resultObj.optString("id");
            status = resultObj.optString("status");
            JSONObject giftObj = resultObj.optJSONObject("gift");
            if (giftObj != null) {
                sectionId = giftObj.optString("sectionID");;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
