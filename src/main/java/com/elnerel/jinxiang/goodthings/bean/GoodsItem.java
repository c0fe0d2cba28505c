/*
 * Serializable summary of one goods entry: id, name, one-sentence description, a Cover, and price,
 * original price and SKU stock all kept as strings.
 */
package com.elnerel.jinxiang.goodthings.bean;

import java.io.Serializable;

public class GoodsItem implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String oneSentenceDesc;

    public String getOneSentenceDesc() {
        return oneSentenceDesc;
    }

    public void setOneSentenceDesc(String oneSentenceDesc) {
        this.oneSentenceDesc = oneSentenceDesc;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prices are text, stored as given and never parsed here, so formatting and validation rest
     * with whoever sets them.
     */
    private String price;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Serialising requires this Cover to be serializable or null.
     */
    private com.elnerel.jinxiang.common.bean.Cover cover;

    public com.elnerel.jinxiang.common.bean.Cover getCover() {
        return cover;
    }

    public void setCover(com.elnerel.jinxiang.common.bean.Cover cover) {
        this.cover = cover;
    }

    private String originalPrice;

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * A plain String here, so it serialises by default, unlike the JSONObject that GoodsDetail has
     * to convert by hand.
     */
    private String mallProductSkuStock;

    public String getMallProductSkuStock() {
        return mallProductSkuStock;
    }

    public void setMallProductSkuStock(String mallProductSkuStock) {
        this.mallProductSkuStock = mallProductSkuStock;
    }
}
