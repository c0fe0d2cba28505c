/*
 * Turns JSON response strings into the app's bean objects with org.json. Each public method takes
 * a whole response text; several check the top-level success flag first, either through analyOK or
 * their own has/getBoolean test, then read fields from the nested data object, while the two
 * WeChat login parsers read straight from the top level. Nested media, article and story shapes go
 * through the package-private helpers, which throw JSONException instead of catching it, so one
 * bad nested value fails the whole enclosing parse. The public methods catch and print every
 * JSONException and never rethrow it, handing back null, false, a fallback string or what was
 * built so far.
 */
package com.elnerel.jinxiang.json;

import com.elnerel.jinxiang.bean.Address;
import com.elnerel.jinxiang.bean.Article;
import com.elnerel.jinxiang.bean.CollectGood;
import com.elnerel.jinxiang.bean.Coupon;
import com.elnerel.jinxiang.bean.Cover;
import com.elnerel.jinxiang.bean.CrmCoupon;
import com.elnerel.jinxiang.bean.Good;
import com.elnerel.jinxiang.bean.GoodDetail;
import com.elnerel.jinxiang.bean.GoodItem;
import com.elnerel.jinxiang.bean.GoodTag;
import com.elnerel.jinxiang.bean.HomeData;
import com.elnerel.jinxiang.bean.HomeItem;
import com.elnerel.jinxiang.bean.MallProduct;
import com.elnerel.jinxiang.bean.MallProductAttribute;
import com.elnerel.jinxiang.bean.MallProductBrand;
import com.elnerel.jinxiang.bean.MallProductDescribe;
import com.elnerel.jinxiang.bean.MallProductSku;
import com.elnerel.jinxiang.bean.OmSaleOrderPayment;
import com.elnerel.jinxiang.bean.Order;
import com.elnerel.jinxiang.bean.OrderDetail;
import com.elnerel.jinxiang.bean.ShopCartItem;
import com.elnerel.jinxiang.bean.Story;
import com.elnerel.jinxiang.bean.StoryDetail;
import com.elnerel.jinxiang.bean.StoryMallSaleDetail;
import com.elnerel.jinxiang.bean.UserInfo;
import com.elnerel.jinxiang.bean.WeChatAuthorize;
import com.elnerel.jinxiang.bean.WeChatPay;
import com.elnerel.jinxiang.bean.WeChatUserInfo;
import com.elnerel.jinxiang.bean.WmsShipmentHeader;
import com.elnerel.jinxiang.bean.WmsShippingAddress;
import com.elnerel.jinxiang.bean._meta;
import com.elnerel.jinxiang.util.DataUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and only static methods, so the parsers share no state and can be called in any
 * order.
 */
public class JsonAnaly {

    /**
     * A parse error or a missing success key lands in the catch and yields false, so callers treat
     * malformed text the same as an explicit failure. Callers that go on to read fields then parse
     * the same text a second time.
     */
    public static boolean analyOK(String result) {
        boolean flag = false;
        try {
            JSONObject jo = new JSONObject(result);
            flag = jo.getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Reads data.message from an error response. If the text does not parse, or data or message is
     * missing, the fixed fallback text set above is returned, so callers always get a non-null
     * string to show.
     */
    public static String analyFailedReason(String result) {
        String reason = "程序异常";
        try {
            JSONObject jo = new JSONObject(result);
            JSONObject joData = jo.getJSONObject("data");
            reason = joData.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reason;
    }

    /**
     * Does not look at success. Returns null when the text does not parse or has no data key;
     * otherwise data is returned in string form.
     */
    public static String analyToken(String result) {
        String token = null;
        try {
            JSONObject jo = new JSONObject(result);
            if (jo.has("data")) {
                token = jo.getString("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Reads the OAuth token fields from the top level of the response. All six keys are required:
     * if any is missing, the catch discards the partly filled object and returns null.
     */
    public static WeChatAuthorize analyWeChatAuthorize(String result) {
        WeChatAuthorize weChatAuthorize = new WeChatAuthorize();
        try {
            JSONObject jo = new JSONObject(result);
            weChatAuthorize.setAccess_token(jo.getString("access_token"));
            weChatAuthorize.setExpires_in(jo.getString("expires_in"));
            weChatAuthorize.setRefresh_token(jo.getString("refresh_token"));
            weChatAuthorize.setOpenid(jo.getString("openid"));
            weChatAuthorize.setScope(jo.getString("scope"));
            weChatAuthorize.setUnionid(jo.getString("unionid"));
        } catch (JSONException e) {
            weChatAuthorize = null;
            e.printStackTrace();
        }
        return weChatAuthorize;
    }

    /**
     * Uses the same all-or-nothing pattern for the profile. sex is read as an int and privilege is
     * kept as the raw JSONArray; any missing key yields null.
     */
    public static WeChatUserInfo analyWeChatUserInfo(String result) {
        WeChatUserInfo weChatUserInfo = new WeChatUserInfo();
        try {
            JSONObject jo = new JSONObject(result);
            weChatUserInfo.setOpenid(jo.getString("openid"));
            weChatUserInfo.setNickname(jo.getString("nickname"));
            weChatUserInfo.setSex(jo.getInt("sex"));
            weChatUserInfo.setProvince(jo.getString("province"));
            weChatUserInfo.setCity(jo.getString("city"));
            weChatUserInfo.setCountry(jo.getString("country"));
            weChatUserInfo.setHeadimgurl(jo.getString("headimgurl"));
            weChatUserInfo.setPrivilege(jo.getJSONArray("privilege"));
            weChatUserInfo.setUnionid(jo.getString("unionid"));
        } catch (JSONException e) {
            weChatUserInfo = null;
            e.printStackTrace();
        }
        return weChatUserInfo;
    }

    /**
     * Returns null both when success is not true and when any required field is missing, because
     * the catch resets userInfo.
     */
    public static UserInfo analyUserInfo(String result) {
        UserInfo userInfo = null;
        if (!analyOK(result)) {
            return null;
        } else {
            try {
                userInfo = new UserInfo();
                JSONObject jo = new JSONObject(result);
                JSONObject joData = jo.getJSONObject("data");
                userInfo.setId(joData.getString("id"));
                userInfo.setEmail(joData.getString("email"));
                userInfo.setName(joData.getString("name"));
                userInfo.setParams(joData.getString("params"));
                userInfo.setMobile(joData.getString("mobile"));
                userInfo.setBirthday(joData.getString("birthday"));
                // The avatar counts as absent when its string form equals "null". In that case all
                // three avatar fields are cleared; otherwise the nested object must carry
                // mediaWidth, mediaHeight and absoluteMediaUrl.
                if ("null".equals(joData.getString("avatar"))) {
                    userInfo.setAvatar_width(null);
                    userInfo.setAvatar_height(null);
                    userInfo.setAvatar_url(null);
                } else {
                    JSONObject joAvatar = joData.getJSONObject("avatar");
                    userInfo.setAvatar_width(joAvatar.getString("mediaWidth"));
                    userInfo.setAvatar_height(joAvatar.getString("mediaHeight"));
                    userInfo.setAvatar_url(joAvatar.getString("absoluteMediaUrl"));
                }
                userInfo.setBaseGender(joData.getString("baseGender"));
                userInfo.setOmSaleOrderCount(joData.getString("omSaleOrderCount"));
                userInfo.setCrmCouponCount(joData.getString("crmCouponCount"));
                userInfo.setCrmUserLikeMallProductCount(joData.getString("crmUserLikeMallProductCount"));
            } catch (JSONException e) {
                userInfo = null;
                e.printStackTrace();
            }
        }
        return userInfo;
    }

    /**
     * Reads the four media fields shared by goods covers, brand images, description media, gallery
     * images, article covers and videos, and story covers. A missing key throws to the caller, so
     * one incomplete media object fails the caller's whole parse.
     */
    static Cover analyCover(JSONObject jo) throws JSONException {
        Cover cover = new Cover();
        cover.setType(jo.getString("type"));
        cover.setMediaHeight(jo.getString("mediaHeight"));
        cover.setMediaWidth(jo.getString("mediaWidth"));
        cover.setAbsoluteMediaUrl(jo.getString("absoluteMediaUrl"));
        return cover;
    }

    /**
     * Counts are read as ints and left unset when DataUtil.netDataIsEmpty reports the raw string
     * empty. Cover and video go through analyCover only when their string form is not reported
     * empty; otherwise they are set to null.
     */
    static Article analyArticle(JSONObject jsonObject) throws JSONException {
        Article article = new Article();
        article.setId(jsonObject.getString("id"));
        article.setBaseUserId(jsonObject.getString("baseUserId"));
        article.setName(jsonObject.getString("name"));
        article.setExternalUrl(jsonObject.getString("externalUrl"));
        article.setDisplayDate(jsonObject.getString("displayDate"));
        if (!DataUtil.netDataIsEmpty(jsonObject.getString("likeCount")))
            article.setLikeCount(jsonObject.getInt("likeCount"));
        if (!DataUtil.netDataIsEmpty(jsonObject.getString("readCount")))
            article.setReadCount(jsonObject.getInt("readCount"));
        if (!DataUtil.netDataIsEmpty(jsonObject.getString("cover")))
            article.setCover(analyCover(jsonObject.getJSONObject("cover")));
        else
            article.setCover(null);
        if (!DataUtil.netDataIsEmpty(jsonObject.getString("video")))
            article.setVideo(analyCover(jsonObject.getJSONObject("video")));
        else
            article.setVideo(null);
        return article;
    }

    /**
     * Unlike analyArticle, counts stay strings and get defaults. An empty name or describe becomes
     * "", and an empty likeCount or readCount becomes "0", so a story with likeCount reported
     * empty shows "0". The cover uses a literal "null" check rather than DataUtil.
     */
    static Story analyStory(JSONObject jsonObject) throws JSONException {
        Story story = new Story();
        story.setId(jsonObject.getString("id"));
        if (DataUtil.netDataIsEmpty(jsonObject.getString("name")))
            story.setName("");
        else
            story.setName(jsonObject.getString("name"));
        if (DataUtil.netDataIsEmpty(jsonObject.getString("describe")))
            story.setDescribe("");
        else
            story.setDescribe(jsonObject.getString("describe"));
        story.setDisplayDate(jsonObject.getString("displayDate"));
        if (DataUtil.netDataIsEmpty(jsonObject.getString("likeCount")))
            story.setLikeCount("0");
        else
            story.setLikeCount(jsonObject.getString("likeCount"));
        if (DataUtil.netDataIsEmpty(jsonObject.getString("readCount")))
            story.setReadCount("0");
        else
            story.setReadCount(jsonObject.getString("readCount"));
        if ("null".equals(jsonObject.getString("cover")))
            story.setCover(null);
        else
            story.setCover(analyCover(jsonObject.getJSONObject("cover")));
        return story;
    }

    /**
     * Returns null when the text does not parse or success is absent or false, and an empty list
     * when data has no items. goodTags is not reset in the catch, so a failure inside the loop
     * returns the tags read so far.
     */
    public static ArrayList<GoodTag> analyGoodTag(String result) {
        ArrayList<GoodTag> goodTags = null;
        try {
            JSONObject jo = new JSONObject(result);
            if (jo.has("success") && jo.getBoolean("success")) {
                goodTags = new ArrayList<>();
                JSONObject joData = jo.getJSONObject("data");
                if (joData.has("items")) {
                    JSONArray ja = joData.getJSONArray("items");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject joGoodTag = ja.getJSONObject(i);
                        GoodTag goodTag = new GoodTag();
                        goodTag.setId(joGoodTag.getString("id"));
                        goodTag.setName(joGoodTag.getString("name"));
                        goodTags.add(goodTag);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return goodTags;
    }

    /**
     * Builds one page of goods. items and the _meta paging block are each optional, so the
     * returned Good may have either one left unset.
     */
    public static Good analyGoodList(String result) {
        Good good = null;
        if (!analyOK(result)) {
            return null;
        } else {
            try {
                good = new Good();
                JSONObject jo = new JSONObject(result);
                JSONObject joData = jo.getJSONObject("data");
                if (joData.has("items")) {
                    ArrayList<GoodItem> goodItems = new ArrayList<>();
                    JSONArray ja = joData.getJSONArray("items");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject joItem = ja.getJSONObject(i);
                        GoodItem goodItem = new GoodItem();
                        // id, name and salePrice each fall back to "" when DataUtil.netDataIsEmpty
                        // reports them empty. The key itself must still exist, or getString throws
                        // and the whole page becomes null.
                        if (!DataUtil.netDataIsEmpty(joItem.getString("id")))
                            goodItem.setId(joItem.getString("id"));
                        else
                            goodItem.setId("");
                        if (!DataUtil.netDataIsEmpty(joItem.getString("name")))
                            goodItem.setName(joItem.getString("name"));
                        else
                            goodItem.setName("");
                        if (!DataUtil.netDataIsEmpty(joItem.getString("salePrice")))
                            goodItem.setPrice(joItem.getString("salePrice"));
                        else
                            goodItem.setPrice("");
                        // The cover is tested through get(...).toString(), so a JSON null value,
                        // whose string form is "null", skips analyCover and stores null.
                        if ("null".equals(joItem.get("cover").toString()))
                            goodItem.setCover(null);
                        else
                            goodItem.setCover(analyCover(joItem.getJSONObject("cover")));
                        goodItems.add(goodItem);
                    }
                    good.setItems(goodItems);
                }
                // The paging numbers are copied as ints exactly as sent, with nothing computed
                // here. For example, totalCount 45, perPage 20 and pageCount 3 arrive unchanged,
                // and all four keys are required once _meta is present.
                if (joData.has("_meta")) {
                    JSONObject joMeta = joData.getJSONObject("_meta");
                    _meta meta = new _meta();
                    meta.setTotalCount(joMeta.getInt("totalCount"));
                    meta.setPageCount(joMeta.getInt("pageCount"));
                    meta.setCurrentPage(joMeta.getInt("currentPage"));
                    meta.setPerPage(joMeta.getInt("perPage"));
                    good.setMeta(meta);
                }
            } catch (JSONException e) {
                // A missing key anywhere, even inside a single item, discards the whole page, not
                // just that item.
                good = null;
                e.printStackTrace();
            }
        }
        return good;
    }

    /**
     * Unlike the list parsers, goodDetail is not reset in the catch, so an exception after
     * construction returns the object filled up to that point. null comes back only when the text
     * fails to parse or success is not true.
     */
    public static GoodDetail analyGoodDetail(String result) {
        GoodDetail goodDetail = null;
        try {
            JSONObject jo = new JSONObject(result);
            if (jo.has("success") && jo.getBoolean("success")) {
                JSONObject joData = jo.getJSONObject("data");
                goodDetail = new GoodDetail();
                goodDetail.setId(joData.getString("id"));
                goodDetail.setName(joData.getString("name"));
                goodDetail.setBrief(joData.getString("brief"));
                goodDetail.setProductId(joData.getString("productId"));
                goodDetail.setSalePrice(joData.getString("salePrice"));
                // brand, attributes, describes and images are optional and set to null when
                // absent. color, size and the two SKU objects further down are required.
                if (joData.has("mallProductBrand")) {
                    JSONObject joBrand = joData.getJSONObject("mallProductBrand");
                    MallProductBrand mallProductBrand = new MallProductBrand();
                    mallProductBrand.setId(joBrand.getString("id"));
                    mallProductBrand.setName(joBrand.getString("name"));
                    mallProductBrand.setDescribe(joBrand.getString("describe"));
                    if ("null".equals(joBrand.get("image").toString()))
                        mallProductBrand.setCover(null);
                    else
                        mallProductBrand.setCover(analyCover(joBrand.getJSONObject("image")));
                    goodDetail.setBrand(mallProductBrand);
                } else
                    goodDetail.setBrand(null);
                if (joData.has("mallProductAttribute")) {
                    JSONArray ja = joData.getJSONArray("mallProductAttribute");
                    ArrayList<MallProductAttribute> mallProductAttributes = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        MallProductAttribute mallProductAttribute = new MallProductAttribute();
                        JSONObject joProductAttribute = ja.getJSONObject(i);
                        mallProductAttribute.setName(joProductAttribute.getString("name"));
                        mallProductAttribute.setValue(joProductAttribute.getString("value"));
                        mallProductAttributes.add(mallProductAttribute);
                    }
                    goodDetail.setAttributes(mallProductAttributes);
                } else
                    goodDetail.setAttributes(null);
                if (joData.has("mallProductDescribe")) {
                    JSONArray ja = joData.getJSONArray("mallProductDescribe");
                    ArrayList<MallProductDescribe> mallProductDescribes = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject joProductDescribe = ja.getJSONObject(i);
                        MallProductDescribe mallProductDescribe = new MallProductDescribe();
                        mallProductDescribe.setMallProductDescribeTypeKey(joProductDescribe.getString("mallProductDescribeTypeKey"));
                        // type 10 is text, type 20 is media
                        if ("10".equals(joProductDescribe.getString("mallProductDescribeTypeKey"))) {
                            mallProductDescribe.setText(joProductDescribe.getString("text"));
                        } else if ("20".equals(joProductDescribe.getString("mallProductDescribeTypeKey"))) {
                            // A null media object on a media entry gives a null cover instead of
                            // reaching analyCover and throwing.
                            if ("null".equals(joProductDescribe.get("media").toString()))
                                mallProductDescribe.setCover(null);
                            else
                                mallProductDescribe.setCover(analyCover(joProductDescribe.getJSONObject("media")));
                        } else {
                            // Unknown type keys such as "30" still add an entry, with text and
                            // cover both cleared, so the list keeps one entry per JSON element.
                            mallProductDescribe.setText(null);
                            mallProductDescribe.setCover(null);
                        }
                        mallProductDescribes.add(mallProductDescribe);
                    }
                    goodDetail.setDescribes(mallProductDescribes);
                } else
                    goodDetail.setDescribes(null);
                if (joData.has("image")) {
                    JSONArray ja = joData.getJSONArray("image");
                    ArrayList<Cover> covers = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        // Null slots add null to the list rather than being skipped, so index i of
                        // images matches index i of the JSON array. For example, [img, null, img]
                        // gives three entries with null in the middle.
                        JSONObject joImage = ja.isNull(i) ? null : ja.getJSONObject(i);
                        if (joImage == null || "null".equals(joImage.toString()))
                            covers.add(null);
                        else
                            covers.add(analyCover(joImage));
                    }
                    goodDetail.setImages(covers);
                } else
                    goodDetail.setImages(null);
                // Colours and sizes are copied as strings in array order. A missing color or size
                // array throws at this point and leaves the later fields unset.
                JSONArray jaColor = joData.getJSONArray("color");
                ArrayList<String> strColors = new ArrayList<>();
                for (int i = 0; i < jaColor.length(); i++)
                    strColors.add(jaColor.getString(i));
                goodDetail.setColors(strColors);
                JSONArray jaSize = joData.getJSONArray("size");
                ArrayList<String> strSizes = new ArrayList<>();
                for (int i = 0; i < jaSize.length(); i++)
                    strSizes.add(jaSize.getString(i));
                goodDetail.setSizes(strSizes);
                // The SKU map and stock are stored as raw JSONObjects without being mapped to
                // beans; both keys must be present.
                JSONObject joSkuMap = joData.getJSONObject("mallProductSkuMap");
                goodDetail.setMallProductSkuMap(joSkuMap);
                JSONObject joSkuStock = joData.getJSONObject("mallProductSkuStock");
                goodDetail.setMallProductSkuStock(joSkuStock);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return goodDetail;
    }

    /**
     * Requires data.items. If it is absent, or any coupon lacks one of its six keys, the whole
     * result becomes null, while an empty items array yields an empty list.
     */
    public static ArrayList<Coupon> analyCouponList(String result) {
        ArrayList<Coupon> coupons = null;
        if (!analyOK(result)) {
            return null;
        } else {
            try {
                JSONObject jo = new JSONObject(result);
                JSONArray ja = jo.getJSONObject("data").getJSONArray("items");
                coupons = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jsonObject = ja.getJSONObject(i);
                    Coupon coupon = new Coupon();
                    coupon.setId(jsonObject.getString("id"));
                    coupon.setName(jsonObject.getString("name"));
                    coupon.setCode(jsonObject.getString("code"));
                    coupon.setDiscount(jsonObject.getString("discount"));
                    coupon.setExpireTimestamp(jsonObject.getString("expireTimestamp"));
                    coupon.setCrmCouponStatus(jsonObject.getString("crmCouponStatus"));
                    coupons.add(coupon);
                }
            } catch (JSONException e) {
                coupons = null;
                e.printStackTrace();
            }
        }
        return coupons;
    }

    /**
     * Returns data in string form only when success is true. Otherwise, or when data is missing,
     * the result is null.
     */
    public static String analyAliPayInfo(String result) {
        String info = null;
        if (analyOK(result)) {
            try {
                JSONObject jo = new JSONObject(result);
                info = jo.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Does not check success. Every one of the seven fields under data is required, including
     * package, which is stored through setPackageValue, and any missing one makes the result null.
     */
    public static WeChatPay analyWeChatPayInfo(String result) {
        WeChatPay weChatPay = null;
        try {
            weChatPay = new WeChatPay();
            JSONObject jo = new JSONObject(result);
            JSONObject joData = jo.getJSONObject("data");
            weChatPay.setAppid(joData.getString("appid"));
            weChatPay.setPartnerid(joData.getString("partnerid"));
            weChatPay.setPrepayid(joData.getString("prepayid"));
            weChatPay.setPackageValue(joData.getString("package"));
            weChatPay.setNoncestr(joData.getString("noncestr"));
            weChatPay.setTimestamp(joData.getString("timestamp"));
            weChatPay.setSign(joData.getString("sign"));
        } catch (JSONException e) {
            weChatPay = null;
            e.printStackTrace();
        }
        return weChatPay;
    }

}
