package com.elnerel.jinxiang.shopcart.json;

import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.user.order.bean.OrderDetail;
import com.elnerel.jinxiang.user.order.json.OrderJsonAnaly;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ShopCartJsonAnaly extends BaseJsonAnaly {

    /**
     * Reads the cart from data, which here is an array directly, not an object with items. Each
     * line becomes an OrderDetail priced at its product's sale price. Null when success is false
     * or a line cannot be read.
     */
    public static ArrayList<OrderDetail> analyShopCartList(String result) {
        ArrayList<OrderDetail> shopCartItems = new ArrayList<>();
        if (!analyOK(result)) {
            return null;
        } else {
            try {
                JSONObject jo = new JSONObject(result);
                JSONArray ja = jo.getJSONArray("data");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jsonObject = ja.getJSONObject(i);
                    OrderDetail shopCartItem = new OrderDetail();
                    shopCartItem.setQuantity(jsonObject.getInt("quantity"));
                    shopCartItem.setProductSku(OrderJsonAnaly.analyProductSku(jsonObject.getJSONObject("mallProductSku")));
                    shopCartItem.setPrice(shopCartItem.getProductSku().getProduct().getSalePrice());
                    shopCartItems.add(shopCartItem);
                }
            } catch (JSONException e) {
                shopCartItems = null;
                e.printStackTrace();
            }
        }
        return shopCartItems;
    }
}
