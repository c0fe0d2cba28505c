/*
 * Holds one gift-card transaction as plain strings. GoodsCardJSON.getHistoryList fills it from
 * each element of the response's data.items.
 */
package com.elnerel.jinxiang.user.goodscard.bean;

public class CardHistoryBean {

    /**
     * Kept as the raw string text; no number parsing happens here.
     */
    String amount;
    String omSaleOrderHeaderId;
    /**
     * Taken from the element's nested giftCard object, not from the element itself.
     */
    String cardNo;
    String giftCardTransactionType;
    String dateCreated;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOmSaleOrderHeaderId() {
        return omSaleOrderHeaderId;
    }

    public void setOmSaleOrderHeaderId(String omSaleOrderHeaderId) {
        this.omSaleOrderHeaderId = omSaleOrderHeaderId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getGiftCardTransactionType() {
        return giftCardTransactionType;
    }

    public void setGiftCardTransactionType(String giftCardTransactionType) {
        this.giftCardTransactionType = giftCardTransactionType;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

}
