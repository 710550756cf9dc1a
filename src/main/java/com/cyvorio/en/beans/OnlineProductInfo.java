/*
 * Reads the purchasable product list and shared course details: a renewal flag, phase name, lesson
 * start and teacher contact. parse builds one ProductDetail per entry of productList. It then
 * overwrites each detail's lessonStart with the top-level value, so a per-product lessonStart from
 * JSON never survives parsing.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineProductInfo  extends BaseObject implements Serializable {
    public boolean isRenew;
    public String phaseName;
    public String lessonStart;
    public String teacherWechat;
    public List<ProductDetail> productList = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if(data==null) return;
        isRenew = data.optBoolean("isRenew");
        phaseName = data.optString("phaseName");
        lessonStart = data.optString("lessonStart");
        teacherWechat = data.optString("teacherWechat");
        // productList must be present whenever data is, because its length is read without a null
        // check; products are appended in response order.
        JSONArray productListArr = data.optJSONArray("productList");
        for (int i = 0; i < productListArr.length(); i++) {
            ProductDetail productDetail = new ProductDetail(productListArr.optJSONObject(i));
            productDetail.lessonStart = lessonStart;
            productList.add(productDetail);
        }
    }

    public static class ProductDetail extends BaseObject implements Serializable{
        public String productId;
        public String days;
        public String productName;
        public String price;
        public String tag; //标签
        public String originalPrice;
        public String teacherWx;
        public String lessonStart;

        /**
         * This constructor does not call super.parse, unlike the other nested types here; each
         * field falls back to an empty string when its key is missing.
         */
        public ProductDetail(JSONObject object) {
            productId = object.optString("productId");
            days = object.optString("days");
            productName = object.optString("productName");
            price = object.optString("price");
            tag = object.optString("tag");
            originalPrice = object.optString("originalPrice");
            teacherWx = object.optString("teacherWx");
            lessonStart = object.optString("lessonStart");
        }
    }
}
