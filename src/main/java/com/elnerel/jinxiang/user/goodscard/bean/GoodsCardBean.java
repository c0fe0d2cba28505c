/*
 * Describes one goods card held by a user: its number and password, face amount and balance,
 * channel key, owning user id, activation time and status. Every field is a string stored exactly
 * as set, with no checks or conversion, so callers parse amounts and times themselves. The class
 * is Serializable, so a whole card can be passed in an Intent extra between screens.
 */
package com.elnerel.jinxiang.user.goodscard.bean;

import java.io.Serializable;

public class GoodsCardBean implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String cardNo;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    private String cardPwd;

    public String getCardPwd() {
        return cardPwd;
    }

    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
    }

    /**
     * Amount and balance are two separate strings; nothing here ties them together or keeps the
     * balance at or below the amount.
     */
    private String cardAmount;

    public String getCardAmount() {
        return cardAmount;
    }

    public void setCardAmount(String cardAmount) {
        this.cardAmount = cardAmount;
    }

    private String cardBalance;

    public String getCardBalance() {
        return cardBalance;
    }

    public void setCardBalance(String cardBalance) {
        this.cardBalance = cardBalance;
    }

    /**
     * This is a key, not display text, and it is stored as given.
     */
    private String giftCardChannelKey;

    public String getGiftCardChannelKey() {
        return giftCardChannelKey;
    }

    public void setGiftCardChannelKey(String giftCardChannelKey) {
        this.giftCardChannelKey = giftCardChannelKey;
    }

    private String crmUserId;

    public String getCrmUserId() {
        return crmUserId;
    }

    public void setCrmUserId(String crmUserId) {
        this.crmUserId = crmUserId;
    }

    /**
     * The activation time is text in whatever form the setter receives.
     */
    private String activateTime;

    public String getActivateTime() {
        return activateTime;
    }

    public void setActivateTime(String activateTime) {
        this.activateTime = activateTime;
    }

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
