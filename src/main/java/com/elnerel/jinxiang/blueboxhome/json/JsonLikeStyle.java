/*
 * Turns a style-list response into LikeStyle objects. It returns null when BaseJsonAnaly rejects
 * the response; otherwise it reads data.items, where id, name and cover are required and cover may
 * be null. The optional image array becomes a list of Cover objects built by getCover.
 */
package com.elnerel.jinxiang.blueboxhome.json;

import android.text.TextUtils;

import com.elnerel.jinxiang.blueboxhome.bean.LikeStyle;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLikeStyle {
    public static ArrayList<LikeStyle> getStyles(String response){
        ArrayList<LikeStyle> list = new ArrayList<>();
        if (BaseJsonAnaly.analyOK(response)){
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray items = data.getJSONArray("items");
                for (int i=0;i<items.length();i++){
                    LikeStyle style = new LikeStyle();
                    JSONObject json = items.getJSONObject(i);
                    style.setId(json.getString("id"));
                    style.setName(json.getString("name"));
                    // org.json's getString turns a JSON null into the text "null", which is why
                    // that text is checked. A missing cover key throws and ends the loop.
                    String cover = json.getString("cover");
                    if (!TextUtils.isEmpty(cover)&&!"null".equals(cover)){
                        JSONObject coverJson = json.getJSONObject("cover");
                        style.setCover(getCover(coverJson));
                    }
                    if (json.has("image")&&!TextUtils.isEmpty(json.getString("image")) && !"null".equals(json.getString("image"))){
                        JSONArray image = json.getJSONArray("image");
                        ArrayList<Cover> covers = new ArrayList<>();
                        for (int j=0;j<image.length();j++){
                            JSONObject coverJson = image.getJSONObject(j);
                            // getCover returns null when a field is missing, so the list can hold
                            // null entries.
                            covers.add(getCover(coverJson));
                        }
                        style.setImage(covers);
                    }
                    list.add(style);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            return null;
        }
        return list;
    }

    /**
     * All four fields are required; if any is missing the result is null rather than a partly
     * filled Cover.
     */
    public static Cover getCover(JSONObject coverJson){
        Cover cover = new Cover();
        try {
            cover.setType(coverJson.getString("type"));
            cover.setMediaHeight(coverJson.getString("mediaHeight"));
            cover.setMediaWidth(coverJson.getString("mediaWidth"));
            cover.setAbsoluteMediaUrl(coverJson.getString("absoluteMediaUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return cover;
    }
}
