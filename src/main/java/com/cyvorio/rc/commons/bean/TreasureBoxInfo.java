/*
 * Holds no data: the constructor accepts a JSON object and reads none of it.
 */
package com.cyvorio.rc.commons.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 定向宝箱（在线配置 orientedBox 的第一项）。本应用不读取其中任何字段。
 */
public class TreasureBoxInfo implements Serializable {

    public TreasureBoxInfo(JSONObject jsonObject) {
    }
}
