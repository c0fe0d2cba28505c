/*
 * Serializable stock unit of a product: its colour, size, parent product, an id and a sku code.
 */
package com.elnerel.jinxiang.common.bean;

import java.io.Serializable;

public class MallProductSku implements Serializable {

    private String baseColor;

    public String getBaseColor() {
        return baseColor;
    }

    public void setBaseColor(String baseColor) {
        this.baseColor = baseColor;
    }

    /**
     * BlueBoxGoodsAdp joins size and then colour with a space, leaving out whichever is null.
     */
    private String size;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * The parent product; BlueBoxGoodsAdp blanks the cell's name and size when this is null.
     */
    private com.elnerel.jinxiang.common.bean.MallProduct product;

    public com.elnerel.jinxiang.common.bean.MallProduct getProduct() {
        return product;
    }

    public void setProduct(com.elnerel.jinxiang.common.bean.MallProduct product) {
        this.product = product;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A code separate from id; neither is checked here.
     */
    private String sku;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
