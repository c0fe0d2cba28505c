/*
 * Turns the backend's JSON replies for the 她说 section into beans: the mixed feed of stories and
 * articles, one story with its product entries, and a plain article list. Each public method
 * returns null at once when the inherited analyOK rejects the reply, then walks the data object
 * with org.json. A JSONException thrown anywhere while reading a reply discards the whole result
 * and returns null, never a partial one. Nested pieces such as articles, stories, covers and
 * paging meta are handed to the inherited helpers analyArticle, analyStory, analyCover and
 * analyMeta.
 */
package com.elnerel.jinxiang.shesaid.json;

import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.shesaid.bean.Article;
import com.elnerel.jinxiang.shesaid.bean.StoryData;
import com.elnerel.jinxiang.shesaid.bean.StoryDetail;
import com.elnerel.jinxiang.shesaid.bean.StoryItem;
import com.elnerel.jinxiang.shesaid.bean.StoryMallSaleDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StoryJsonAnaly extends BaseJsonAnaly {

    /**
     * Builds the 她说 feed from data.items. An item may come wrapped in "homeTaShuo" (the liked
     * list). Items with a crmArticle become type 1 (article), items with a mallSaleHeader type 0
     * (story); any other item is type -1. If any single item fails to parse, the whole feed is
     * null, not a partial list.
     */
    public static StoryData analyStoryData(String result) {
        StoryData data = null;
        if (!analyOK(result)) {
            return null;
        } else {
            // The bean is made before parsing begins, so the catch below must reset it to null;
            // otherwise a failed reply would come back half filled.
            data = new StoryData();
            try {
                JSONObject jo = new JSONObject(result);
                JSONObject joData = jo.getJSONObject("data");
                // data and its items array are required, so a reply without them throws and the
                // feed becomes null.
                JSONArray ja = joData.getJSONArray("items");
                ArrayList<StoryItem> storyItems = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jsonObject = ja.getJSONObject(i);
                    StoryItem storyItem = new StoryItem();
                    // The id is read from the outer entry before any unwrapping. A liked entry
                    // therefore keeps its wrapper's id, while referenceId, referenceTable and the
                    // content come from the inner homeTaShuo object.
                    storyItem.setId(jsonObject.getString("id"));
                    if (jsonObject.has("homeTaShuo")) {
                        jsonObject = jsonObject.getJSONObject("homeTaShuo");
                    }
                    // Both reference fields are optional and stay null when the key is absent.
                    storyItem.setReferenceId(jsonObject.optString("referenceId", null));
                    storyItem.setReferenceTable(jsonObject.optString("referenceTable", null));
                    // The key is read as text only to test whether it is empty. When the test
                    // passes, the same key must hold an object, or getJSONObject throws and the
                    // whole feed is lost. crmArticle is tested first, so an entry that carries
                    // both keys counts as an article.
                    if (!DataUtil.netDataIsEmpty(jsonObject.optString("crmArticle", null))) {
                        storyItem.setArticle(analyArticle(jsonObject.getJSONObject("crmArticle")));
                        storyItem.setType(1);
                    } else if (!DataUtil.netDataIsEmpty(jsonObject.optString("mallSaleHeader", null))) {
                        storyItem.setStory(analyStory(jsonObject.getJSONObject("mallSaleHeader")));
                        storyItem.setType(0);
                    } else {
                        // Type -1 entries are still added, with neither article nor story, so the
                        // list has one entry for each element of items.
                        storyItem.setType(-1);
                    }
                    storyItems.add(storyItem);
                }
                data.setStoryItems(storyItems);
                // _meta is read after the loop and is required, so a reply with valid items but no
                // _meta object still yields null.
                data.setMeta(analyMeta(joData.getJSONObject("_meta")));
            } catch (JSONException e) {
                data = null;
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Parses one story with its id, name, describe and the products shown in it. Empty name and
     * describe become "". Without mallSaleDetail the details list is empty.
     */
    public static StoryDetail analyStoryDetail(String result) {
        StoryDetail storyDetail = null;
        if (!analyOK(result)) {
            return null;
        } else {
            try {
                JSONObject jo = new JSONObject(result);
                // Created inside the try, before any field is read; the catch sets it back to null
                // so a partly filled detail is never returned.
                storyDetail = new StoryDetail();
                JSONObject joData = jo.getJSONObject("data");
                // id is required, while name and describe below are not and fall back to the empty
                // string.
                storyDetail.setId(joData.getString("id"));
                if (DataUtil.netDataIsEmpty(joData.optString("name", null)))
                    storyDetail.setName("");
                else
                    storyDetail.setName(joData.getString("name"));
                if (DataUtil.netDataIsEmpty(joData.optString("describe", null)))
                    storyDetail.setDescribe("");
                else
                    storyDetail.setDescribe(joData.getString("describe"));
                ArrayList<StoryMallSaleDetail> storyMallSaleDetails = new ArrayList<>();
                // optJSONArray gives null for a missing or non-array value, and the loop condition
                // treats that as zero entries.
                JSONArray ja = joData.optJSONArray("mallSaleDetail");
                for (int i = 0; ja != null && i < ja.length(); i++) {
                    StoryMallSaleDetail storyMallSaleDetail = new StoryMallSaleDetail();
                    JSONObject joMallSaleDetail = ja.getJSONObject(i);
                    // Each entry's describe is required, so one entry without it makes the whole
                    // detail null.
                    storyMallSaleDetail.setDescribe(joMallSaleDetail.getString("describe"));
                    // A missing or empty mallProductId keeps the entry but gives it a null product
                    // id.
                    if (DataUtil.netDataIsEmpty(joMallSaleDetail.optString("mallProductId", null)))
                        storyMallSaleDetail.setMallProductId(null);
                    else
                        storyMallSaleDetail.setMallProductId(joMallSaleDetail.getString("mallProductId"));
                    // An empty image keeps the entry but leaves it without an image.
                    if (DataUtil.netDataIsEmpty(joMallSaleDetail.optString("image", null)))
                        storyMallSaleDetail.setImage(null);
                    else
                        storyMallSaleDetail.setImage(analyCover(joMallSaleDetail.getJSONObject("image")));
                    storyMallSaleDetails.add(storyMallSaleDetail);
                }
                storyDetail.setDetails(storyMallSaleDetails);
            } catch (JSONException e) {
                storyDetail = null;
                e.printStackTrace();
            }
        }
        return storyDetail;
    }

    /**
     * Reads data.items as plain articles. Every field read with getString or getInt is required on
     * every article. This includes likeCount, readCount, cover and video, which are read as text
     * even when their value is then skipped. One missing field makes the whole list null.
     */
    public static ArrayList<Article> analyArticleList(String result) {
        ArrayList<Article> articles = null;
        if (!analyOK(result)) {
            return null;
        } else {
            try {
                JSONObject jo = new JSONObject(result);
                JSONObject joData = jo.getJSONObject("data");
                JSONArray ja = joData.getJSONArray("items");
                // The list is created only after items is found, so a reply without items returns
                // null, not an empty list.
                articles = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jsonObject = ja.getJSONObject(i);
                    Article article = new Article();
                    article.setId(jsonObject.getString("id"));
                    article.setBaseUserId(jsonObject.getString("baseUserId"));
                    article.setName(jsonObject.getString("name"));
                    article.setDescribe(jsonObject.getString("describe"));
                    article.setExternalUrl(jsonObject.getString("externalUrl"));
                    article.setContent(jsonObject.getString("content"));
                    article.setDisplayOrder(jsonObject.getString("displayOrder"));
                    article.setDisplayDate(jsonObject.getString("displayDate"));
                    article.setBaseWeatherKey(jsonObject.getString("baseWeatherKey"));
                    // A count is set only when its text is not empty; otherwise the Article keeps
                    // the count it was built with. getInt accepts a number or numeric text, so a
                    // value of "12" sets 12, while other text throws and loses the list.
                    if (!DataUtil.netDataIsEmpty(jsonObject.getString("likeCount")))
                        article.setLikeCount(jsonObject.getInt("likeCount"));
                    if (!DataUtil.netDataIsEmpty(jsonObject.getString("readCount")))
                        article.setReadCount(jsonObject.getInt("readCount"));
                    article.setStartTimestamp(jsonObject.getString("startTimestamp"));
                    article.setEndTimestamp(jsonObject.getString("endTimestamp"));
                    // status has no empty-value escape like the counts: it must read as an
                    // integer.
                    article.setStatus(jsonObject.getInt("status"));
                    article.setStatusMessage(jsonObject.getString("statusMessage"));
                    // An empty cover or video leaves that field null; a non-empty one must be a
                    // JSON object, which is handed to analyCover.
                    if (!DataUtil.netDataIsEmpty(jsonObject.getString("cover")))
                        article.setCover(analyCover(jsonObject.getJSONObject("cover")));
                    else
                        article.setCover(null);
                    if (!DataUtil.netDataIsEmpty(jsonObject.getString("video")))
                        article.setVideo(analyCover(jsonObject.getJSONObject("video")));
                    else
                        article.setVideo(null);
                    articles.add(article);
                }
            } catch (JSONException e) {
                articles = null;
                e.printStackTrace();
            }
        }
        return articles;
    }
}
