/*
 * One goods line of a blue box: the chosen SKU, its quantity and price, a whoChoosedKey value, a
 * bought flag and a select flag.
 */
package com.elnerel.jinxiang.user.bluebox.bean;

import java.io.Serializable;

public class BlueBoxDetail implements Serializable {

    /**
     * BlueBoxExpandListChildAdp keeps the pay list's selection in its own list of positions, not
     * in this flag.
     */
    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Held as a string, not a number, so any arithmetic must parse it first.
     */
    private String quantity;

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    private String whoChoosedKey;

    public String getWhoChoosedKey() {
        return whoChoosedKey;
    }

    public void setWhoChoosedKey(String whoChoosedKey) {
        this.whoChoosedKey = whoChoosedKey;
    }

    private boolean bought;

    /**
     * The getter is named getBought, not isBought.
     */
    public boolean getBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    private double price;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    private com.elnerel.jinxiang.common.bean.MallProductSku mallProductSku;

    public com.elnerel.jinxiang.common.bean.MallProductSku getMallProductSku() {
        return mallProductSku;
    }

    public void setMallProductSku(com.elnerel.jinxiang.common.bean.MallProductSku mallProductSku) {
        this.mallProductSku = mallProductSku;
    }
}
