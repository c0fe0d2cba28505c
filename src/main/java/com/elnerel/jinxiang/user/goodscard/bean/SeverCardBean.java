/*
 * Holds one service card as strings: id, amount, number, expiry date, cardPeriodl and a status
 * key. Each value is stored as set, with no parsing or checks. The class is Serializable, so the
 * whole object can go into an Intent extra.
 */
package com.elnerel.jinxiang.user.goodscard.bean;

import java.io.Serializable;

public class SeverCardBean implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The amount is a string, so a caller that compares or adds amounts must parse it first.
     */
    private String cardAmount;

    public String getCardAmount() {
        return cardAmount;
    }

    public void setCardAmount(String cardAmount) {
        this.cardAmount = cardAmount;
    }

    private String cardNo;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * The expiry date is text; comparing it with the current date needs parsing by the caller.
     */
    private String expireDate;

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    private String cardPeriodl;

    public String getCardPeriodl() {
        return cardPeriodl;
    }

    public void setCardPeriodl(String cardPeriodl) {
        this.cardPeriodl = cardPeriodl;
    }

    private String stylistServiceCardStatusKey;

    public String getStylistServiceCardStatusKey() {
        return stylistServiceCardStatusKey;
    }

    public void setStylistServiceCardStatusKey(String stylistServiceCardStatusKey) {
        this.stylistServiceCardStatusKey = stylistServiceCardStatusKey;
    }
}
