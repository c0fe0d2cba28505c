/*
 * Turns a response string into an Advertisement by reading id, name, url and image from its "data"
 * object, using BaseJsonAnaly for the status check and image parsing.
 */
package com.elnerel.jinxiang.jinji.json;

import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.jinji.bean.Advertisement;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementJsonAnaly {
    public static Advertisement getAdvertisement(String re) {

        Advertisement advertisement = new Advertisement();
        // A response that analyOK rejects gives null. A JSONException after this point is only
        // printed, so the caller can get a partly filled Advertisement instead of null.
        if (BaseJsonAnaly.analyOK(re)) {
            try {
                JSONObject job = new JSONObject(re);
                JSONObject object = job.getJSONObject("data");
                advertisement.setId(object.getString("id"));
                advertisement.setName(object.getString("name"));
                advertisement.setUrl(object.getString("url"));
                advertisement.setCover(BaseJsonAnaly.analyCover(object.getJSONObject("image")));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            advertisement = null;
        }
        return advertisement;
    }
}
