/*
 * Serializable entry holding a type string and up to four optional parts: an AdvertisementBean,
 * two GoodsItem values under item and itemR, and a NewBrandBean.
 */
package com.elnerel.jinxiang.goodthings.bean;

import java.io.Serializable;

public class NewGoodsListBean implements Serializable {

    private com.elnerel.jinxiang.goodthings.bean.AdvertisementBean advertisementBean;

    public com.elnerel.jinxiang.goodthings.bean.AdvertisementBean getAdvertisementBean() {
        return advertisementBean;
    }

    public void setAdvertisementBean(com.elnerel.jinxiang.goodthings.bean.AdvertisementBean advertisementBean) {
        this.advertisementBean = advertisementBean;
    }

    /**
     * Nothing here ties type to which parts are set; any combination, including none, can be
     * stored, so readers must check for null.
     */
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private com.elnerel.jinxiang.goodthings.bean.GoodsItem item;

    public com.elnerel.jinxiang.goodthings.bean.GoodsItem getItem() {
        return item;
    }

    public void setItem(com.elnerel.jinxiang.goodthings.bean.GoodsItem item) {
        this.item = item;
    }

    /**
     * itemR is a second GoodsItem set independently of item; both may be null.
     */
    private com.elnerel.jinxiang.goodthings.bean.GoodsItem itemR;

    public com.elnerel.jinxiang.goodthings.bean.GoodsItem getItemR() {
        return itemR;
    }

    public void setItemR(com.elnerel.jinxiang.goodthings.bean.GoodsItem itemR) {
        this.itemR = itemR;
    }

    /**
     * Serialising this entry walks into each set part, so each nested Cover must be serializable
     * or null.
     */
    private com.elnerel.jinxiang.goodthings.bean.NewBrandBean newBrandBean;

    public com.elnerel.jinxiang.goodthings.bean.NewBrandBean getNewBrandBean() {
        return newBrandBean;
    }

    public void setNewBrandBean(com.elnerel.jinxiang.goodthings.bean.NewBrandBean newBrandBean) {
        this.newBrandBean = newBrandBean;
    }
}
