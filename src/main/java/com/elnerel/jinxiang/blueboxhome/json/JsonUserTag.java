/*
 * Parses a tag-list response into UserTag objects from data.items. Each tag needs an id and a
 * name, and displayOrder is set only when present. It returns null when BaseJsonAnaly rejects the
 * response or any JSON error occurs.
 */
package com.elnerel.jinxiang.blueboxhome.json;

import com.elnerel.jinxiang.blueboxhome.bean.UserTag;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUserTag {
    public static ArrayList<UserTag> getTags(String response){
        ArrayList<UserTag> list = new ArrayList<>();
        if (BaseJsonAnaly.analyOK(response)){
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray items = data.getJSONArray("items");
                for (int i=0;i<items.length();i++){
                    UserTag tag = new UserTag();
                    JSONObject json = items.getJSONObject(i);
                    tag.setId(json.getString("id"));
                    // When the key is absent, setDisplayOrder is not called, so the tag keeps
                    // whatever default UserTag gives it.
                    if (json.has("displayOrder")){
                        tag.setDisplayOrder(json.getString("displayOrder"));
                    }
                    tag.setName(json.getString("name"));
                    list.add(tag);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unlike JsonLikeStyle, a parse error throws away the tags already read and
                // returns null.
                return null;
            }
        }else {
            return null;
        }
        return list;
    }
}
