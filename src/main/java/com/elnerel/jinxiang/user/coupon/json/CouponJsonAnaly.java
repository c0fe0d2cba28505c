/*
 * Turns a coupon-list JSON reply into Coupon objects by reading data.items and copying six string
 * fields from each item. It returns null when analyOK rejects the reply or any JSON step fails. It
 * returns an empty list when items is empty, so callers can tell a failure from having no coupons.
 */
package com.elnerel.jinxiang.user.coupon.json;

import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.user.coupon.bean.Coupon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponJsonAnaly extends BaseJsonAnaly {

    public static ArrayList<Coupon> analyCouponList(String data){
        ArrayList<Coupon> couponArrayList = null;
        if (!analyOK(data))
            return null;
        try {
            JSONObject jObj = new JSONObject(data);
            JSONObject jObjData = jObj.getJSONObject("data");
            JSONArray jObjItems = jObjData.getJSONArray("items");
            couponArrayList = new ArrayList<Coupon>();
            for (int i = 0; i < jObjItems.length(); i++) {
                JSONObject j = jObjItems.getJSONObject(i);
                Coupon coupon = new Coupon();

                // getString throws when a key is missing, so one item lacking any of these six
                // fields discards the whole list.
                coupon.setId(
                        j.getString("id"));
                coupon.setName(
                        j.getString("name"));
                coupon.setCode(
                        j.getString("code"));
                coupon.setDiscount(
                        j.getString("discount"));
                coupon.setExpireTimestamp(
                        j.getString("expireTimestamp"));
                coupon.setCrmCouponStatus(
                        j.getString("crmCouponStatus"));

                couponArrayList.add(coupon);
            }
        } catch (JSONException e) {
            // Drops the items already parsed, so a partially read reply is never returned.
            couponArrayList = null;
            e.printStackTrace();
        }
        return couponArrayList;
    }
}
