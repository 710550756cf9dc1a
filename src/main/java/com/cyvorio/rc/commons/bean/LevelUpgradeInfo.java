/*
 * Holds level-upgrade details parsed from one JSON object: the upgrade flag, the new level from a
 * nested object, a product id and count, and a message.
 */
package com.cyvorio.rc.commons.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class LevelUpgradeInfo  implements Serializable {
    public boolean isUpgrade;
    public String productId;
    public int levelId = -1;
    public int newLevelId;
    /** 文字提示信息 **/
    public String message;
    public int productNum;

    public LevelUpgradeInfo() {
    }

    public LevelUpgradeInfo(JSONObject info) {
        if (info != null) {
            // Only the integer 1 counts as an upgrade.
            this.isUpgrade = info.optInt("upgrade") == 1;
            JSONObject levelInfo = info.optJSONObject("newIntegralLevel");
            if (levelInfo != null) {
                // A missing newIntegralLevel or GradeID leaves newLevelId at 0, and levelId keeps
                // its -1 default in this constructor.
                this.newLevelId = levelInfo.optInt("GradeID");
            }
            this.productId = info.optString("productId");
            this.message = info.optString("message");
            this.productNum = info.optInt("productNum");
        }
    }
}
