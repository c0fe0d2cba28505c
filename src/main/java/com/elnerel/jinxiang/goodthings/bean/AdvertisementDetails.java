/*
 * Serializable record grouping a Cover, an id, a title, a description text and a list of GoodsItem
 * entries, with plain getters and setters that return null until set.
 */
package com.elnerel.jinxiang.goodthings.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AdvertisementDetails implements Serializable {

    /**
     * Serialising this object succeeds only if the Cover held here, and each GoodsItem's Cover, is
     * serializable or null.
     */
    private com.elnerel.jinxiang.common.bean.Cover cover;

    public com.elnerel.jinxiang.common.bean.Cover getCover() {
        return cover;
    }

    public void setCover(com.elnerel.jinxiang.common.bean.Cover cover) {
        this.cover = cover;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String describe;

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * The list is stored by reference, not copied.
     */
    private ArrayList<com.elnerel.jinxiang.goodthings.bean.GoodsItem> list;

    public ArrayList<com.elnerel.jinxiang.goodthings.bean.GoodsItem> getList() {
        return list;
    }

    public void setList(ArrayList<com.elnerel.jinxiang.goodthings.bean.GoodsItem> list) {
        this.list = list;
    }
}
