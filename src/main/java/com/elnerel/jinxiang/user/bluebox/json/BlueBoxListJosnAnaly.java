/*
 * Turns the boxes response into BlueBoxListBean objects. It checks success with analyOK, walks
 * data.items, reads each box's header fields and hands the box's mallBlueBoxDetail array to
 * JsonBlueBox.getBlueDetail. Any JSON failure turns the whole result into null instead of
 * returning the boxes read so far.
 */
package com.elnerel.jinxiang.user.bluebox.json;

import com.elnerel.jinxiang.bluebox.json.JsonBlueBox;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxListBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class BlueBoxListJosnAnaly extends BaseJsonAnaly {

    /**
     * The user's boxes from data.items, each with its status, chosen counts and detail lines.
     * Null when success is false or a box cannot be read.
     */
    public static ArrayList<BlueBoxListBean> analyBlueBoxListBean(String result) {
        if (!analyOK(result)) {
            return null;
        }
        // The list is created only after analyOK passes, so a failed response allocates nothing.
        ArrayList<BlueBoxListBean> boxes = new ArrayList<>();
        try {
            JSONArray items = new JSONObject(result).getJSONObject("data").getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                BlueBoxListBean box = new BlueBoxListBean();
                // id and mallBlueBoxHeaderStatusKey use getString and throw when missing; name,
                // status text and counts use optString and become "" instead.
                box.setId(item.getString("id"));
                box.setName(item.optString("name"));
                box.setMallBlueBoxHeaderStatus(item.optString("mallBlueBoxHeaderStatus"));
                box.setMallBlueBoxHeaderStatusKey(item.getString("mallBlueBoxHeaderStatusKey"));
                box.setStylistChoosedQuantity(item.optString("stylistChoosedQuantity"));
                box.setUserChoosedQuantity(item.optString("userChoosedQuantity"));
                // optJSONArray gives null for a missing or non-array value, which becomes an empty
                // list so callers can loop over the details without a null check.
                JSONArray details = item.optJSONArray("mallBlueBoxDetail");
                box.setMallBlueBoxDetail(details == null ? new ArrayList<>() : JsonBlueBox.getBlueDetail(details));
                boxes.add(box);
            }
        } catch (JSONException e) {
            // Returning null here means one bad box, for example an item without an id, hides
            // every box in the response.
            e.printStackTrace();
            return null;
        }
        return boxes;
    }
}
