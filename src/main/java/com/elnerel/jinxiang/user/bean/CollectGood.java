/*
 * One liked or recently seen entry: its own id, the GoodsItem with the product's data, and
 * isSelect held as a String rather than a boolean.
 */
package com.elnerel.jinxiang.user.bean;

import java.io.Serializable;

public class CollectGood implements Serializable {

    private String isSelect;

    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * BlueBoxChooseAtyCollectListAdp reads the cover, name and price of each row through this
     * object.
     */
    private com.elnerel.jinxiang.goodthings.bean.GoodsItem good;

    public com.elnerel.jinxiang.goodthings.bean.GoodsItem getGood() {
        return good;
    }

    public void setGood(com.elnerel.jinxiang.goodthings.bean.GoodsItem good) {
        this.good = good;
    }
}
