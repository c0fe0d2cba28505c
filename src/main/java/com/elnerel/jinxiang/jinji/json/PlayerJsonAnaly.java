/*
 * Turns JSON response strings into live-stream beans. getPlayerList builds one PlayerList per
 * element of data.items, and getAliveGoods builds a single AliveGoods, with its product list, from
 * the data object. Both first ask the inherited analyOK whether to parse at all, and return null
 * when it refuses. Both fill the same CrmUser/Avatar shape and pass cover objects to the inherited
 * analyCover. A JSONException is printed and swallowed, so the caller gets whatever was filled
 * before the failing key.
 */
package com.elnerel.jinxiang.jinji.json;

import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.goodthings.bean.GoodsItem;
import com.elnerel.jinxiang.jinji.bean.AliveGoods;
import com.elnerel.jinxiang.jinji.bean.Avatar;
import com.elnerel.jinxiang.jinji.bean.CrmUser;
import com.elnerel.jinxiang.jinji.bean.PlayerList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerJsonAnaly extends BaseJsonAnaly {

    /**
     * Returns null when analyOK rejects s. Otherwise it returns a list that may be empty, for
     * example when data.items is an empty array, or partial when an element fails to parse.
     */
    public static ArrayList<PlayerList> getPlayerList(String s) {
        ArrayList<PlayerList> playerListArrayList = new ArrayList<PlayerList>();
        if (analyOK(s)) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONObject datajsonObject = jsonObject.getJSONObject("data");
                JSONArray rsArray = datajsonObject.getJSONArray("items");
                // Items are added in array order, so the result keeps the server's ordering.
                for (int i = 0; i < rsArray.length(); i++) {
                    PlayerList playerList = new PlayerList();
                    JSONObject index = rsArray.getJSONObject(i);
                    // streamName has no has() guard, so an item without it throws and ends the
                    // loop for this item and all later ones.
                    playerList.setStreamName(index.getString("streamName"));
                    // Each optional field is guarded by has() before reading and is only set when
                    // DataUtil.netDataIsEmpty rejects its text, so absent or empty values leave
                    // the bean's default untouched.
                    if (index.has("shareCount")) {
                        if (!DataUtil.netDataIsEmpty(index.getString("shareCount"))) {
                            playerList.setShareCount(index.getString("shareCount"));
                        }
                    }
                    if (index.has("viewCount")) {
                        if (!DataUtil.netDataIsEmpty(index.getString("viewCount"))) {
                            playerList.setViewCount(index.getString("viewCount"));
                        }
                    }
                    if (index.has("liveProgramHeaderStatus")) {
                        if (!DataUtil.netDataIsEmpty(index.getString("liveProgramHeaderStatus"))) {
                            playerList.setLiveProgramHeaderStatus(index.getString("liveProgramHeaderStatus"));
                        }
                    }
                    if (index.has("recordUrl")) {
                        if (!DataUtil.netDataIsEmpty(index.getString("recordUrl"))) {
                            playerList.setRecordUrl(index.getString("recordUrl"));
                        }
                    }
                    // Unlike the guarded fields above, name, likeCount and id are read without
                    // has(), so each item must carry these keys or parsing stops here.
                    if (!DataUtil.netDataIsEmpty(index.getString("name"))) {
                        playerList.setName(index.getString("name"));
                    }
                    if (!DataUtil.netDataIsEmpty(index.getString("likeCount"))) {
                        playerList.setLikeCount(index.getString("likeCount"));
                    }
                    if (index.has("onlineUserNum")) {
                        if (!DataUtil.netDataIsEmpty(index.getString("onlineUserNum"))) {
                            playerList.setOnlineUserNum(index.getString("onlineUserNum"));
                        }
                    }
                    if (!DataUtil.netDataIsEmpty(index.getString("id"))) {
                        playerList.setId(index.getString("id"));
                    }
                    CrmUser crmUser;
                    // The check compares the value's string form with the literal "null", so an
                    // explicit JSON null leaves crmUser unset rather than failing in
                    // getJSONObject.
                    if (null != index.getString("crmUser") && !"null".equals(index.getString("crmUser"))) {
                        JSONObject crmUserJs = index.getJSONObject("crmUser");
                        crmUser = new CrmUser();
                        crmUser.setName(crmUserJs.getString("name"));
                        crmUser.setId(crmUserJs.getString("id"));
                        // Once crmUser is present, its avatar object and all four avatar keys are
                        // required; a missing one throws and drops this item.
                        JSONObject avatarJs = crmUserJs.getJSONObject("avatar");
                        Avatar avatar = new Avatar();
                        avatar.setAbsoluteMediaUrl(avatarJs.getString("absoluteMediaUrl"));
                        avatar.setMediaHeight(avatarJs.getString("mediaHeight"));
                        avatar.setMediaWidth(avatarJs.getString("mediaWidth"));
                        avatar.setType(avatarJs.getString("type"));
                        crmUser.setAvatar(avatar);
                        playerList.setCrmUser(crmUser);
                    } else {
                        playerList.setCrmUser(null);
                    }
                    // cover is parsed by the inherited analyCover only when the key exists and its
                    // text passes netDataIsEmpty.
                    if (index.has("cover")) {
                        if (!DataUtil.netDataIsEmpty(index.getString("cover"))) {
                            playerList.setCover(analyCover(index.getJSONObject("cover")));
                        }
                    }
                    // The item is appended only after every field above has been read, so a
                    // failing item never appears half-filled in the list.
                    playerListArrayList.add(playerList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A null result here, as opposed to an empty list, tells the caller analyOK failed.
            playerListArrayList = null;
        }
        return playerListArrayList;
    }

    /**
     * Returns null when analyOK rejects s, otherwise an AliveGoods that stays partially filled if
     * a JSONException interrupts parsing.
     */
    public static AliveGoods getAliveGoods(String s) {
        AliveGoods aliveGoods = new AliveGoods();
        if (analyOK(s)) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONObject datajsonObject = jsonObject.getJSONObject("data");
                if (!DataUtil.netDataIsEmpty(datajsonObject.getString("id"))) {
                    aliveGoods.setId(datajsonObject.getString("id"));
                }
                if (datajsonObject.has("baseOnlineNumber")) {
                    if (!DataUtil.netDataIsEmpty(datajsonObject.getString("baseOnlineNumber"))) {
                        // baseOnlineNumber is stored as an int through getInt, unlike the count
                        // fields, which stay strings; non-numeric text throws and stops the rest
                        // of the parsing.
                        aliveGoods.setBaseOnlineNumber(datajsonObject.getInt("baseOnlineNumber"));
                    }
                }
                if (!DataUtil.netDataIsEmpty(datajsonObject.getString("name"))) {
                    aliveGoods.setName(datajsonObject.getString("name"));
                }
                if (!DataUtil.netDataIsEmpty(datajsonObject.getString("streamName"))) {
                    aliveGoods.setStreamName(datajsonObject.getString("streamName"));
                }
                if (!DataUtil.netDataIsEmpty(datajsonObject.getString("likeCount"))) {
                    aliveGoods.setLikeCount(datajsonObject.getString("likeCount"));
                }

                JSONArray rsArray;
                ArrayList<GoodsItem> goodsItemArrayList = new ArrayList<>();
                // liveProgramRecordDetail takes priority; liveProgramDetail is read only when it
                // is absent, and having neither throws before the product list is set.
                if (datajsonObject.has("liveProgramRecordDetail")) {
                    rsArray = datajsonObject.getJSONArray("liveProgramRecordDetail");
                } else {
                    rsArray = datajsonObject.getJSONArray("liveProgramDetail");
                }
                for (int i = 0; i < rsArray.length(); i++) {
                    JSONObject index = rsArray.getJSONObject(i);
                    GoodsItem goodsItem = new GoodsItem();
                    // The outer id is a fallback, defaulting to "", which a mallProduct id can
                    // override further down.
                    if (!DataUtil.netDataIsEmpty(index.getString("id"))) {
                        goodsItem.setId(index.getString("id"));
                    } else {
                        goodsItem.setId("");
                    }
                    if (index.has("mallProduct")) {
                        if (!DataUtil.netDataIsEmpty(index.getString("mallProduct"))) {
                            // index is rebound to the nested mallProduct, so every read below
                            // comes from the product object, not the list entry.
                            index = index.getJSONObject("mallProduct");
                            if (index.has("oneSentenceDesc")) {
                                if (!DataUtil.netDataIsEmpty(index.getString("oneSentenceDesc"))) {
                                    goodsItem.setOneSentenceDesc(index.getString("oneSentenceDesc"));
                                }
                            }
                            // name and price default to "" instead of staying unset, so callers
                            // can show them without null checks.
                            if (index.has("name") && !DataUtil.netDataIsEmpty(index.getString("name"))) {
                                goodsItem.setName(index.getString("name"));
                            } else {
                                goodsItem.setName("");
                            }
                            if (index.has("salePrice") && !DataUtil.netDataIsEmpty(index.getString("salePrice"))) {
                                goodsItem.setPrice(index.getString("salePrice"));
                            } else {
                                goodsItem.setPrice("");
                            }
                            // Example: for an entry {"id":"7","mallProduct":{"id":"42"}},
                            // salePrice and cover are absent, so price becomes "", cover null and
                            // id "42".
                            if (index.has("cover") && !"null".equals(index.get("cover").toString())) {
                                goodsItem.setCover(analyCover(index.getJSONObject("cover")));
                            } else {
                                goodsItem.setCover(null);
                            }
                            if (index.has("originalPrice")) {
                                if (!DataUtil.netDataIsEmpty(index.getString("originalPrice"))) {
                                    goodsItem.setOriginalPrice(index.getString("originalPrice"));
                                }
                            }
                            // The product id replaces the entry id without a netDataIsEmpty check,
                            // so even an empty product id wins.
                            if (index.has("id")) {
                                goodsItem.setId(index.getString("id"));
                            }
                        }
                    }
                    goodsItemArrayList.add(goodsItem);
                }
                aliveGoods.setLiveProgramDetail(goodsItemArrayList);
                CrmUser crmUser;
                // Same string-form "null" test as in getPlayerList; here a failure to parse
                // crmUser loses the top-level cover too, since that is read afterwards.
                if (null != datajsonObject.getString("crmUser") && !"null".equals(datajsonObject.getString("crmUser"))) {
                    JSONObject crmUserJs = datajsonObject.getJSONObject("crmUser");
                    crmUser = new CrmUser();
                    crmUser.setName(crmUserJs.getString("name"));
                    crmUser.setId(crmUserJs.getString("id"));
                    JSONObject avatarJs = crmUserJs.getJSONObject("avatar");
                    Avatar avatar = new Avatar();
                    avatar.setAbsoluteMediaUrl(avatarJs.getString("absoluteMediaUrl"));
                    avatar.setMediaHeight(avatarJs.getString("mediaHeight"));
                    avatar.setMediaWidth(avatarJs.getString("mediaWidth"));
                    avatar.setType(avatarJs.getString("type"));
                    crmUser.setAvatar(avatar);
                    aliveGoods.setCrmUser(crmUser);
                } else {
                    aliveGoods.setCrmUser(null);
                }

                // Unlike the list version, cover is read without has(), so data must contain the
                // key or the exception skips it.
                if (!DataUtil.netDataIsEmpty(datajsonObject.getString("cover"))) {
                    aliveGoods.setCover(analyCover(datajsonObject.getJSONObject("cover")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // null marks an analyOK rejection, distinct from a partially parsed object.
            aliveGoods = null;
        }
        return aliveGoods;
    }

}
