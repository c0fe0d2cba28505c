/*
 * Parses a response string into a list of advertisement beans. Each bean carries an id, a name, a
 * header template key and, when present, a list of images with optional covers. The string is
 * parsed only when analyOK accepts it; otherwise null is returned. Any JSONException while walking
 * the structure discards the partly built list and also yields null, so callers get either a
 * complete list or null.
 */
package com.elnerel.jinxiang.goodthings.json;

import android.text.TextUtils;

import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.goodthings.bean.AdvertisementBean;
import com.elnerel.jinxiang.goodthings.bean.AdvertisementImage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************************************************
 * 分析AdvertisementJsonAnaly的Json
 *****************************************************************************************************/
public class AdvertisementJsonAnaly extends BaseJsonAnaly {

    /*********************************************************************************************************
     * 获取Advertisement的集合
     *
     * @param re
     * @return
     */
    public static ArrayList<AdvertisementBean> getAdvertisements(String re) {
        // Stays null when analyOK rejects the reply. A null result therefore marks an unusable
        // response, while an empty list means the items array had no entries.
        ArrayList<AdvertisementBean> advertisementBeans = null;

        if (analyOK(re)) {
            advertisementBeans = new ArrayList<AdvertisementBean>();
            try {
                JSONObject data = new JSONObject(re);
                // Expects the shape {"data":{"items":[...]}}. A missing data object or items array
                // throws, and the method returns null.
                JSONArray items = data.getJSONObject("data").getJSONArray("items");

                //AdvertisementBean集合
                for (int i = 0; i < items.length(); i++) {
                    AdvertisementBean b = new AdvertisementBean();
                    JSONObject jsonObject = items.getJSONObject(i);
                    // id, name and advertisementHeaderTemplateKey are required, because getString
                    // throws on a missing key. That throw drops the whole result, not just this
                    // item.
                    b.setId(jsonObject.getString("id"));
                    b.setName(jsonObject.getString("name"));
                    b.setAdvertisementHeaderTemplatekey(jsonObject.getString("advertisementHeaderTemplateKey"));

                    //AdvertisementImage集合
                    if (jsonObject.has("homeAdvertisementDetail") && jsonObject.getString("homeAdvertisementDetail") != null && !TextUtils.isEmpty(jsonObject.getString("homeAdvertisementDetail"))) {
                        ArrayList<AdvertisementImage> advertisementImages = new ArrayList<>();
                        JSONArray homeAdvertisementDetail = jsonObject.getJSONArray("homeAdvertisementDetail");
                        for (int j = 0; j < homeAdvertisementDetail.length(); j++) {
                            JSONObject jsonObject1 = homeAdvertisementDetail.getJSONObject(j);
                            AdvertisementImage advertisementImage = new AdvertisementImage();
                            advertisementImage.setId(jsonObject1.getString("id"));
                            advertisementImage.setUrl(jsonObject1.getString("url"));
                            if (jsonObject1.has("cover") && jsonObject1.getString("cover") != null && !TextUtils.isEmpty(jsonObject1.getString("cover"))) {
                                // cover is optional for each image and is read as a JSON object.
                                // Images without one keep no cover set.
                                advertisementImage.setCover(analyCover(jsonObject1.getJSONObject("cover")));
                            }
                            advertisementImages.add(advertisementImage);
                        }
                        b.setAdvertisementImages(advertisementImages);
                    }
                    advertisementBeans.add(b);
                }
            } catch (JSONException e) {
                // Reset so that a half-filled list is never returned to the caller.
                advertisementBeans = null;
                e.printStackTrace();
            }
        }
        return advertisementBeans;
    }
}
