/*
 * Parses a favourites reply into CollectGood objects. After analyOK accepts the reply, it walks
 * data.items, takes each entry's id, and builds a GoodsItem from the nested mallProduct. Any JSON
 * error throws away the whole list, so callers get either every item or null.
 */
package com.elnerel.jinxiang.user.collect.json;

import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.goodthings.bean.GoodsItem;
import com.elnerel.jinxiang.user.bean.CollectGood;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class CollectJsonAnaly extends BaseJsonAnaly {

    /**
     * Reads favourites (and the browsing history, which has the same shape). Each item wraps a
     * mallProduct, which is turned into a GoodsItem.
     */
    public static ArrayList<CollectGood> analyCollectList(String result) {
        // Stays null on every failure path, so null is the one signal that the reply was not
        // usable.
        ArrayList<CollectGood> collectGoods = null;
        if (!analyOK(result)) {
            return null;
        } else {
            try {
                JSONObject jo = new JSONObject(result);
                // Both data and items are required; if either is missing, a JSONException sends
                // control to the catch block.
                JSONArray ja = jo.getJSONObject("data").getJSONArray("items");
                collectGoods = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jsonObject = ja.getJSONObject(i);
                    CollectGood collectGood = new CollectGood();
                    collectGood.setId(jsonObject.getString("id"));
                    // Every entry needs a mallProduct object with id, name and salePrice. One
                    // entry without them fails the whole list.
                    JSONObject joGood = jsonObject.getJSONObject("mallProduct");
                    GoodsItem goodItem = new GoodsItem();
                    goodItem.setId(joGood.getString("id"));
                    goodItem.setName(joGood.getString("name"));
                    goodItem.setPrice(joGood.getString("salePrice"));
                    // A missing cover reaches netDataIsEmpty as null. A cover that is present but
                    // is not an object makes getJSONObject throw, and that fails the list.
                    if (DataUtil.netDataIsEmpty(joGood.optString("cover", null)))
                        goodItem.setCover(null);
                    else
                        goodItem.setCover(analyCover(joGood.getJSONObject("cover")));
                    collectGood.setGood(goodItem);
                    collectGoods.add(collectGood);
                }
            } catch (JSONException e) {
                // Items already parsed are dropped, so the caller never gets a partial list.
                collectGoods = null;
                e.printStackTrace();
            }
        }
        return collectGoods;
    }
}
