/*
 * Parses a response listing shops into LocationShop beans, one per entry of data.items. Every
 * field is optional and is copied only when its key exists and DataUtil.netDataIsEmpty does not
 * flag it, so unset fields keep the bean's own values. This method never returns null: a rejected
 * response gives an empty list. A JSONException keeps the shops completed before it and drops the
 * entry being read along with all later ones.
 */
package com.elnerel.jinxiang.jinji.json;

import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.jinji.bean.LocationShop;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationShopJsonAnaly {

    public static ArrayList<LocationShop> getShopList(String re) {
        ArrayList<LocationShop> locationShops = new ArrayList<LocationShop>();
        if (BaseJsonAnaly.analyOK(re)) {
            try {
                JSONObject resultJObj = new JSONObject(re);
                JSONObject object = resultJObj.getJSONObject("data");
                JSONArray items = object.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    LocationShop locationShop = new LocationShop();
                    JSONObject itemsJSONObject = items.getJSONObject(i);
                    if (itemsJSONObject.has("id") && !DataUtil.netDataIsEmpty(itemsJSONObject.getString("id"))) {
                        locationShop.setId(itemsJSONObject.getString("id"));
                    }
                    if (itemsJSONObject.has("name") && !DataUtil.netDataIsEmpty(itemsJSONObject.getString("name"))) {
                        locationShop.setName(itemsJSONObject.getString("name"));
                    }
                    if (itemsJSONObject.has("perCapita") && !DataUtil.netDataIsEmpty(itemsJSONObject.getString("perCapita"))) {
                        locationShop.setPerCapita(itemsJSONObject.getString("perCapita"));
                    }
                    if (itemsJSONObject.has("address") && !DataUtil.netDataIsEmpty(itemsJSONObject.getString("address"))) {
                        locationShop.setAddress(itemsJSONObject.getString("address"));
                    }
                    if (itemsJSONObject.has("longitude") && !DataUtil.netDataIsEmpty(itemsJSONObject.getString("longitude"))) {
                        locationShop.setLongitude(itemsJSONObject.getString("longitude"));
                    }
                    if (itemsJSONObject.has("latitude") && !DataUtil.netDataIsEmpty(itemsJSONObject.getString("latitude"))) {
                        locationShop.setLatitude(itemsJSONObject.getString("latitude"));
                    }
                    // The offlineStoreDescribe text is stored through setMemberBenefits.
                    if (itemsJSONObject.has("offlineStoreDescribe") && !DataUtil.netDataIsEmpty(itemsJSONObject.getString("offlineStoreDescribe"))) {
                        locationShop.setMemberBenefits(itemsJSONObject.getString("offlineStoreDescribe"));
                    }
                    // distance is copied as the text the server sent and is not computed here.
                    if (itemsJSONObject.has("distance") && !DataUtil.netDataIsEmpty(itemsJSONObject.getString("distance"))) {
                        locationShop.setDistance(itemsJSONObject.getString("distance"));
                    }
                    if (itemsJSONObject.has("cover") && !DataUtil.netDataIsEmpty(itemsJSONObject.getString("cover"))) {
                        locationShop.setCover(BaseJsonAnaly.analyCover(itemsJSONObject.getJSONObject("cover")));
                    }
                    // image must be an array of cover objects, each parsed with analyCover in
                    // order. A value that is not an array throws and ends the list at this shop.
                    if (itemsJSONObject.has("image") && !DataUtil.netDataIsEmpty(itemsJSONObject.getString("image"))) {
                        JSONArray image = itemsJSONObject.getJSONArray("image");
                        ArrayList<Cover> covers = new ArrayList<Cover>();
                        for (int ii = 0; ii < image.length(); ii++) {
                            Cover cover = BaseJsonAnaly.analyCover(image.getJSONObject(ii));
                            covers.add(cover);
                        }
                        locationShop.setImage(covers);
                    }
                    // offlineStoreType entries are kept as raw JSONObject values without mapping
                    // them to beans. An entry that is not an object throws.
                    if (itemsJSONObject.has("offlineStoreType") && !DataUtil.netDataIsEmpty(itemsJSONObject.getString("offlineStoreType"))) {
                        JSONArray offlineStoreType = itemsJSONObject.getJSONArray("offlineStoreType");
                        ArrayList<JSONObject> offlineStoreTypes = new ArrayList<JSONObject>();
                        for (int ii = 0; ii < offlineStoreType.length(); ii++) {
                            offlineStoreTypes.add(offlineStoreType.getJSONObject(ii));
                        }
                        locationShop.setOfflineStoreType(offlineStoreTypes);
                    }
                    locationShops.add(locationShop);
                }
            } catch (JSONException e) {
                // The exception is only printed, and the list returned holds the shops finished
                // before the failure.
                e.printStackTrace();
            }

        }
        return locationShops;
    }
}
