/*
 * Turns server responses into lists of card beans for gift cards, card history and service cards.
 * Each parser first checks the response with the inherited analyOK, then walks the array at
 * data.items and builds one bean per element. Failure handling differs: the gift and service card
 * parsers return null when the check fails or any JSON step throws. The history parser instead
 * returns an empty or partly filled list. Only the gift card parser treats every field as
 * optional.
 */
package com.elnerel.jinxiang.user.goodscard.json;

import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.user.goodscard.bean.CardHistoryBean;
import com.elnerel.jinxiang.user.goodscard.bean.GoodsCardBean;
import com.elnerel.jinxiang.user.goodscard.bean.SeverCardBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCardJSON extends BaseJsonAnaly {

    /**
     * 卡列表数据
     */
    public static ArrayList<GoodsCardBean> getGoodsCardList(String result) {
        // A failed check returns null before any parsing, so callers must handle null as well as
        // an empty list.
        boolean analyOK = analyOK(result);
        if (!analyOK)
            return null;
        ArrayList<GoodsCardBean> list = new ArrayList<GoodsCardBean>();

        try {
            // A missing "data" or "items" throws here, and the catch then yields null.
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray items = data.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                GoodsCardBean card = new GoodsCardBean();
                JSONObject object = items.getJSONObject(i);
                // Each field is copied only when the key exists and DataUtil.netDataIsEmpty does
                // not report it empty. Otherwise that bean field stays unset, but the card is
                // still added.
                if (object.has("id") && !DataUtil.netDataIsEmpty(object.getString("id"))) {
                    card.setId(object.getString("id"));
                }
                if (object.has("cardNo") && !DataUtil.netDataIsEmpty(object.getString("cardNo"))) {
                    card.setCardNo(object.getString("cardNo"));
                }
                if (object.has("cardPwd") && !DataUtil.netDataIsEmpty(object.getString("cardPwd"))) {
                    card.setCardPwd(object.getString("cardPwd"));
                }
                if (object.has("cardAmount") && !DataUtil.netDataIsEmpty(object.getString("cardAmount"))) {
                    card.setCardAmount(object.getString("cardAmount"));
                }
                if (object.has("cardBalance") && !DataUtil.netDataIsEmpty(object.getString("cardBalance"))) {
                    card.setCardBalance(object.getString("cardBalance"));
                }
                if (object.has("giftCardChannelKey") && !DataUtil.netDataIsEmpty(object.getString("giftCardChannelKey"))) {
                    card.setGiftCardChannelKey(object.getString("giftCardChannelKey"));
                }
                if (object.has("crmUserId") && !DataUtil.netDataIsEmpty(object.getString("crmUserId"))) {
                    card.setCrmUserId(object.getString("crmUserId"));
                }

                // The JSON "expireDate" is stored through setActivateTime; GoodsCardAdp shows it
                // as the validity date.
                if (object.has("expireDate") && !DataUtil.netDataIsEmpty(object.getString("expireDate"))) {
                    card.setActivateTime(object.getString("expireDate"));
                }
                if (object.has("status") && !DataUtil.netDataIsEmpty(object.getString("status"))) {
                    card.setStatus(object.getString("status"));
                }
                list.add(card);
            }

        } catch (JSONException e) {
            // A parse error discards the cards built so far, so the caller gets null rather than a
            // partial list.
            list = null;
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 卡消费列表数据
     */
    public static ArrayList<CardHistoryBean> getHistoryList(String result) {
        boolean analyOK = analyOK(result);
        ArrayList<CardHistoryBean> list = new ArrayList<CardHistoryBean>();
        // Unlike the other two parsers, a failed check returns an empty list here, never null.
        if (!analyOK)
            return list;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray items = data.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                CardHistoryBean card = new CardHistoryBean();
                JSONObject object = items.getJSONObject(i);
                // Every key is required here: a missing one, or a missing giftCard object, throws
                // and ends the loop.
                card.setAmount(object.getString("amount"));
                card.setOmSaleOrderHeaderId(object.getString("omSaleOrderHeaderId"));
                card.setCardNo(object.getJSONObject("giftCard").getString("cardNo"));
                card.setDateCreated(object.getString("dateCreated"));
                card.setGiftCardTransactionType(object.getString("giftCardTransactionType"));
                list.add(card);
            }
        } catch (JSONException e) {
            // The list is kept on error, so items parsed before the bad element are still
            // returned. For example, if the third of five lacks "amount", two come back.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 服务卡列表数据
     */
    public static ArrayList<SeverCardBean> getSeverCardList(String result) {
        boolean analyOK = analyOK(result);
        if (!analyOK)
            return null;
        ArrayList<SeverCardBean> list = new ArrayList<SeverCardBean>();

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray items = data.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                SeverCardBean card = new SeverCardBean();
                JSONObject object = items.getJSONObject(i);
                // These five keys are required; a missing one throws and the whole result becomes
                // null.
                card.setId(object.getString("id"));
                card.setCardAmount(object.getString("cardAmount"));
                card.setCardNo(object.getString("cardNo"));
                card.setExpireDate(object.getString("expireDate"));
                // The JSON "cardPeriod" is stored via setCardPeriodl; BlueBoxCardAdp picks the
                // tile colour from it.
                card.setCardPeriodl(object.getString("cardPeriod"));
                // The status key is optional; when it is absent the setter is skipped, and
                // BlueBoxCardAdp shows the expiry mark unless the value is "20".
                if (object.has("stylistServiceCardStatusKey")) {
                    card.setStylistServiceCardStatusKey(object.getString("stylistServiceCardStatusKey"));
                }
                
                list.add(card);
            }

        } catch (JSONException e) {
            list = null;
            e.printStackTrace();
        }
        return list;
    }
}
