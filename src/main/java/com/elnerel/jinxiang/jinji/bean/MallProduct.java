/*
 * Serializable holder for one product's id, name, prices, stock and cover, with plain accessors.
 */
package com.elnerel.jinxiang.jinji.bean;

import java.io.Serializable;

public class MallProduct implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * salePrice is a double that reads 0.0 when unset, while originalPrice is text that reads
     * null. Comparing the two means parsing originalPrice first.
     */
    private double salePrice;

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    private String originalPrice;

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    private com.elnerel.jinxiang.common.bean.Cover cover;

    public com.elnerel.jinxiang.common.bean.Cover getCover() {
        return cover;
    }

    public void setCover(com.elnerel.jinxiang.common.bean.Cover cover) {
        this.cover = cover;
    }

    /**
     * Stock is text, not a number, so it must be parsed before any quantity check.
     */
    private String mallProductSkuStock;

    public String getMallProductSkuStock() {
        return mallProductSkuStock;
    }

    public void setMallProductSkuStock(String mallProductSkuStock) {
        this.mallProductSkuStock = mallProductSkuStock;
    }
}
