/*
 * Parses server response strings into beans: a paged list of items wrapped as StoryData, a single
 * detail with its sale entries and products, and a list of comments. Each public method first
 * checks the response with the inherited analyOK and then reads the "data" object. A rejected
 * response or any JSONException gives null rather than a partial result. analyMallProduct is a
 * helper that the detail parser calls for each sale entry naming a product, while analyCover,
 * analyMeta and analyStory come from the parent class. Absent or empty fields often fall back to
 * defaults such as "" or "0", but some keys are required, and a missing one aborts the whole
 * parse.
 */
package com.elnerel.jinxiang.jinji.json;

import android.text.TextUtils;
import android.util.Log;

import com.elnerel.jinxiang.common.bean.CommentDetails;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.bean._meta;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.jinji.bean.Avatar;
import com.elnerel.jinxiang.jinji.bean.CrmUser;
import com.elnerel.jinxiang.jinji.bean.JinJiDetail;
import com.elnerel.jinxiang.jinji.bean.MallProduct;
import com.elnerel.jinxiang.jinji.bean.MallSaleDetail;
import com.elnerel.jinxiang.shesaid.bean.Story;
import com.elnerel.jinxiang.shesaid.bean.StoryData;
import com.elnerel.jinxiang.shesaid.bean.StoryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseJsonAnaly so that analyOK, analyCover, analyMeta and analyStory can be called
 * unqualified.
 */
public class JinJiJsonAnaly extends BaseJsonAnaly {
    /**
     * Builds one StoryItem per entry of data.items, in input order. For example, two entries, one
     * wrapped in "homeJinJi" and one flat, give two StoryItems parsed the same way. Each entry
     * needs id and mallSaleHeader, and data._meta supplies the paging metadata.
     */
    public static StoryData analyJinJiList(String content) {
        StoryData storyData;
        if (!analyOK(content)) {
            storyData = null;
        } else {
            storyData = new StoryData();
            try {
                JSONObject dataJsonobj = new JSONObject(content).getJSONObject("data");
                JSONArray jsonArray = dataJsonobj.getJSONArray("items");
                ArrayList<StoryItem> arrayList = new ArrayList<StoryItem>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("homeJinJi")) {
                        jsonObject = jsonObject.getJSONObject("homeJinJi");
                    }
                    StoryItem storyItem = new StoryItem();
                    storyItem.setId(jsonObject.getString("id"));
                    // When referenceId is absent it is set to null explicitly, while
                    // referenceTable is left untouched.
                    if (jsonObject.has("referenceId")) {
                        storyItem.setReferenceId(jsonObject.getString("referenceId"));
                    } else {
                        storyItem.setReferenceId(null);
                    }
                    if (jsonObject.has("referenceTable")) {
                        storyItem.setReferenceTable(jsonObject.getString("referenceTable"));
                    }
                    // A missing mallSaleHeader throws, and the catch then discards every item,
                    // including those already parsed.
                    Story story = analyStory(jsonObject.getJSONObject("mallSaleHeader"));
                    storyItem.setStory(story);
                    arrayList.add(storyItem);
                }
                storyData.setStoryItems(arrayList);
                // _meta is read after the loop, so a missing _meta also discards all parsed items.
                _meta meta = analyMeta(dataJsonobj.getJSONObject("_meta"));
                storyData.setMeta(meta);
            } catch (JSONException e) {
                storyData = null;
                e.printStackTrace();
            }
        }
        return storyData;
    }


    /**
     * Builds a JinJiDetail from data. The keys id, displayDate, cover and mallSaleDetail must
     * exist, or the result is null. name and describe fall back to "", and type, canComment,
     * likeCount and readCount fall back to "0". The raw response is logged at info level before
     * the status check.
     */
    public static JinJiDetail analyJinJiDetail(String content) {
        Log.i("----------content", content);
        JinJiDetail jinJiDetail;
        if (!analyOK(content)) {
            jinJiDetail = null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(content);
                jinJiDetail = new JinJiDetail();
                JSONObject jsonobj = jsonObject.getJSONObject("data");
                jinJiDetail.setId(jsonobj.getString("id"));
                if (jsonobj.has("crmUser")) {
                }
                // The string form is tested with DataUtil.netDataIsEmpty before getJSONObject, so
                // a value it treats as empty leaves the head image unset rather than being parsed.
                if (jsonobj.has("detailHeadImage") && !DataUtil.netDataIsEmpty(jsonobj.getString("detailHeadImage"))) {
                    Cover cover = analyCover(jsonobj.getJSONObject("detailHeadImage"));
                    jinJiDetail.setDetailHeadImage(cover);
                }
                // A present user needs name, id and an avatar object with all four media fields.
                // Any of them missing throws and nulls the whole detail.
                if (jsonobj.has("crmUser") && !DataUtil.netDataIsEmpty(jsonobj.getString("crmUser"))) {
                    JSONObject crmUserobj = jsonobj.getJSONObject("crmUser");
                    CrmUser crmUser = new CrmUser();
                    crmUser.setName(crmUserobj.getString("name"));
                    crmUser.setId(crmUserobj.getString("id"));
                    JSONObject avatarobj = crmUserobj.getJSONObject("avatar");
                    Avatar avatar = new Avatar();
                    avatar.setAbsoluteMediaUrl(avatarobj.getString("absoluteMediaUrl"));
                    avatar.setMediaHeight(avatarobj.getString("mediaHeight"));
                    avatar.setMediaWidth(avatarobj.getString("mediaWidth"));
                    avatar.setType(avatarobj.getString("type"));
                    crmUser.setAvatar(avatar);
                    jinJiDetail.setCrmUser(crmUser);
                } else {
                    jinJiDetail.setCrmUser(null);
                }
                if (jsonobj.has("name") && !DataUtil.netDataIsEmpty(jsonobj.getString("name"))) {
                    jinJiDetail.setName(jsonobj.getString("name"));
                } else {
                    jinJiDetail.setName("");
                }
                if (jsonobj.has("describe") && !DataUtil.netDataIsEmpty(jsonobj.getString("describe"))) {
                    jinJiDetail.setDescribe(jsonobj.getString("describe"));
                } else {
                    jinJiDetail.setDescribe("");
                }
                jinJiDetail.setDisplayDate(jsonobj.getString("displayDate"));
                if (jsonobj.has("type") && !DataUtil.netDataIsEmpty(jsonobj.getString("type"))) {
                    jinJiDetail.setType(jsonobj.getString("type"));
                } else {
                    jinJiDetail.setType("0");
                }
                if (jsonobj.has("canComment") && !DataUtil.netDataIsEmpty(jsonobj.getString("canComment"))) {
                    jinJiDetail.setCanCommnet(jsonobj.getString("canComment"));
                } else {
                    jinJiDetail.setCanCommnet("0");
                }
                if (jsonobj.has("likeCount") && !DataUtil.netDataIsEmpty(jsonobj.getString("likeCount"))) {
                    jinJiDetail.setLikeCount(jsonobj.getString("likeCount"));
                } else {
                    jinJiDetail.setLikeCount("0");
                }
                if (jsonobj.has("readCount") && !DataUtil.netDataIsEmpty(jsonobj.getString("readCount"))) {
                    jinJiDetail.setReadCount(jsonobj.getString("readCount"));
                } else {
                    jinJiDetail.setReadCount("0");
                }
                if (jsonobj.has("baseWeather") && !DataUtil.netDataIsEmpty(jsonobj.getString("baseWeather"))) {
                    jinJiDetail.setBaseWeather(jsonobj.getString("baseWeather"));
                }
                // getString throws when the cover key is absent, so this key is required even
                // though an empty value just clears the cover.
                if (DataUtil.netDataIsEmpty(jsonobj.getString("cover"))) {
                    jinJiDetail.setCover(null);
                } else {
                    Cover cover = analyCover(jsonobj.getJSONObject("cover"));
                    jinJiDetail.setCover(cover);
                }
                // Each sale entry needs describe, mallProductId and image keys, while title and
                // url are optional. A non-empty mallProductId also requires a mallProduct object.
                JSONArray jsonArray = jsonobj.getJSONArray("mallSaleDetail");
                ArrayList<MallSaleDetail> arrayList = new ArrayList<MallSaleDetail>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    MallSaleDetail mallSaleDetail = new MallSaleDetail();
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    mallSaleDetail.setDescribe(jobj.getString("describe"));
                    if (jobj.has("title") && !DataUtil.netDataIsEmpty(jobj.getString("title"))) {
                        mallSaleDetail.setTitle(jobj.getString("title"));
                    }
                    if (DataUtil.netDataIsEmpty(jobj.getString("mallProductId"))) {
                        mallSaleDetail.setMallProductId(null);
                    } else {
                        mallSaleDetail.setMallProductId(jobj.getString("mallProductId"));
                        MallProduct product = analyMallProduct(jobj.getJSONObject("mallProduct"));
                        mallSaleDetail.setMallProduct(product);
                    }
                    // On Android, getString renders a JSON null as the text "null", which this
                    // comparison catches. Any other value must be an object.
                    if ("null".equals(jobj.getString("image"))) {
                        mallSaleDetail.setImage(null);
                    } else {
                        Cover cover = analyCover(jobj.getJSONObject("image"));
                        mallSaleDetail.setImage(cover);
                    }
                    // The url is stored through setScheme only when it is present, not the text
                    // "null" and not empty; otherwise Scheme stays unset.
                    if (jobj.has("url") && !"null".equals(jobj.getString("url")) && !TextUtils.isEmpty(jobj.getString("url"))) {
                        mallSaleDetail.setScheme(jobj.getString("url"));
                    }
                    arrayList.add(mallSaleDetail);
                }
                jinJiDetail.setSaleDetails(arrayList);
            } catch (JSONException e) {
                jinJiDetail = null;
                e.printStackTrace();
            }
        }
        return jinJiDetail;
    }

    /**
     * Builds one CommentDetails per entry of data.items. id and comment are required, and
     * likeCount, isCurrentUserLike and subCommentCount are copied only when present.
     */
    public static ArrayList<CommentDetails> analyJinJiCommentList(String content) {
        ArrayList<CommentDetails> arrayList;
        if (!analyOK(content)) {
            arrayList = null;
        } else {
            arrayList = new ArrayList<CommentDetails>();
            try {
                JSONObject object = new JSONObject(content);
                JSONObject object1 = object.getJSONObject("data");
                JSONArray jsonArray = object1.getJSONArray("items");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    CommentDetails commentDetails = new CommentDetails();
                    commentDetails.setId(jobj.getString("id"));
                    commentDetails.setComment(jobj.getString("comment"));
                    if (jobj.has("likeCount")) {
                        commentDetails.setLikeCount(jobj.getString("likeCount"));
                    }
                    if (jobj.has("isCurrentUserLike")) {
                        commentDetails.setIsCurrentUserLike(jobj.getString("isCurrentUserLike"));
                    }
                    if (jobj.has("subCommentCount")) {
                        commentDetails.setSubCommentCount(jobj.getString("subCommentCount"));
                    }
                    // A JSON null user, seen as the text "null", leaves the commenter empty, but
                    // the crmUser key itself must be present.
                    if (jobj.getString("crmUser") == null || "null".equals(jobj.getString("crmUser"))) {
                        commentDetails.setCrmUser(null);
                    } else {
                        JSONObject crmUserobj = jobj.getJSONObject("crmUser");
                        CrmUser crmUser = new CrmUser();
                        crmUser.setName(crmUserobj.getString("name"));
                        crmUser.setId(crmUserobj.getString("id"));
                        // The avatar is optional and is skipped when it is empty or JSON null.
                        // When it is present, all four media fields are required.
                        if (!TextUtils.isEmpty(crmUserobj.getString("avatar")) && !"null".equals(crmUserobj.getString("avatar"))) {
                            JSONObject avatarobj = crmUserobj.getJSONObject("avatar");
                            Avatar avatar = new Avatar();
                            avatar.setAbsoluteMediaUrl(avatarobj.getString("absoluteMediaUrl"));
                            avatar.setMediaHeight(avatarobj.getString("mediaHeight"));
                            avatar.setMediaWidth(avatarobj.getString("mediaWidth"));
                            avatar.setType(avatarobj.getString("type"));
                            crmUser.setAvatar(avatar);
                        }
                        commentDetails.setCrmUser(crmUser);
                    }
                    arrayList.add(commentDetails);
                }
            } catch (JSONException e) {
                arrayList = null;
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * Throws JSONException to its caller, which then nulls the whole detail. id, name, salePrice
     * and the cover key are required. originalPrice is kept as text, or null when absent.
     */
    static MallProduct analyMallProduct(JSONObject jsonObject) throws JSONException {
        MallProduct mallProduct = new MallProduct();
        mallProduct.setId(jsonObject.getString("id"));
        mallProduct.setName(jsonObject.getString("name"));
        // salePrice is read as a double, and a value that cannot be read as a number throws.
        mallProduct.setSalePrice(jsonObject.getDouble("salePrice"));
        if (jsonObject.has("originalPrice")) {
            mallProduct.setOriginalPrice(jsonObject.getString("originalPrice"));
        } else {
            mallProduct.setOriginalPrice(null);
        }
        if (DataUtil.netDataIsEmpty(jsonObject.getString("cover"))) {
            mallProduct.setCover(null);
        } else {
            Cover cover = analyCover(jsonObject.getJSONObject("cover"));
            mallProduct.setCover(cover);
        }
        // mallProductSkuStock is left untouched when absent but set to "" when present and empty.
        if (jsonObject.has("mallProductSkuStock")) {
            if (!DataUtil.netDataIsEmpty(jsonObject.getString("mallProductSkuStock"))) {
                mallProduct.setMallProductSkuStock(jsonObject.getString("mallProductSkuStock"));
            } else {
                mallProduct.setMallProductSkuStock("");
            }
        }

        return mallProduct;
    }
}
