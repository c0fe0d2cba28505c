/*
 * Serializable product detail record: ids, name, brief, numeric prices, brand, attributes,
 * describes, cover and image list, colour and size lists, product tags and a map of SizeTable
 * entries. The two org.json objects, SKU stock and SKU map, are transient and go through the
 * stream as JSON text instead: writeObject appends them after the default fields and readObject
 * reads them back in the same order, parsing through toJson.
 */
package com.elnerel.jinxiang.goodthings.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsDetail implements Serializable {

    /**
     * Marked transient because org.json.JSONObject does not implement Serializable; writeObject
     * and readObject carry it as a string.
     */
    private transient org.json.JSONObject mallProductSkuStock;

    public org.json.JSONObject getMallProductSkuStock() {
        return mallProductSkuStock;
    }

    public void setMallProductSkuStock(org.json.JSONObject mallProductSkuStock) {
        this.mallProductSkuStock = mallProductSkuStock;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String mallProductTypeKey;

    public String getMallProductTypeKey() {
        return mallProductTypeKey;
    }

    public void setMallProductTypeKey(String mallProductTypeKey) {
        this.mallProductTypeKey = mallProductTypeKey;
    }

    /**
     * Unlike the String prices of GoodsItem and ModuleProduct, both prices here are doubles and
     * read 0.0 when never set.
     */
    private double originalPrice;

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String brief;

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    /**
     * productId is stored apart from id and nothing here ties the two together.
     */
    private String productId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    private double salePrice;

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    private com.elnerel.jinxiang.common.bean.MallProductBrand brand;

    public com.elnerel.jinxiang.common.bean.MallProductBrand getBrand() {
        return brand;
    }

    public void setBrand(com.elnerel.jinxiang.common.bean.MallProductBrand brand) {
        this.brand = brand;
    }

    private ArrayList<com.elnerel.jinxiang.common.bean.MallProductAttribute> attributes;

    public ArrayList<com.elnerel.jinxiang.common.bean.MallProductAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(ArrayList<com.elnerel.jinxiang.common.bean.MallProductAttribute> attributes) {
        this.attributes = attributes;
    }

    private ArrayList<com.elnerel.jinxiang.common.bean.MallProductDescribe> describes;

    public ArrayList<com.elnerel.jinxiang.common.bean.MallProductDescribe> getDescribes() {
        return describes;
    }

    public void setDescribes(ArrayList<com.elnerel.jinxiang.common.bean.MallProductDescribe> describes) {
        this.describes = describes;
    }

    private com.elnerel.jinxiang.common.bean.Cover cover;

    public com.elnerel.jinxiang.common.bean.Cover getCover() {
        return cover;
    }

    public void setCover(com.elnerel.jinxiang.common.bean.Cover cover) {
        this.cover = cover;
    }

    /**
     * Lists are stored and returned by reference, so changes a caller makes to them after setting
     * show up here.
     */
    private ArrayList<com.elnerel.jinxiang.common.bean.Cover> images;

    public ArrayList<com.elnerel.jinxiang.common.bean.Cover> getImages() {
        return images;
    }

    public void setImages(ArrayList<com.elnerel.jinxiang.common.bean.Cover> images) {
        this.images = images;
    }

    /**
     * Colours and sizes are independent string lists; nothing pairs them by index.
     */
    private ArrayList<String> colors;

    public ArrayList<String> getColors() {
        return colors;
    }

    public void setColors(ArrayList<String> colors) {
        this.colors = colors;
    }

    private ArrayList<String> sizes;

    public ArrayList<String> getSizes() {
        return sizes;
    }

    public void setSizes(ArrayList<String> sizes) {
        this.sizes = sizes;
    }

    /**
     * Transient like the stock object and restored second in readObject.
     */
    private transient org.json.JSONObject mallProductSkuMap;

    public org.json.JSONObject getMallProductSkuMap() {
        return mallProductSkuMap;
    }

    public void setMallProductSkuMap(org.json.JSONObject mallProductSkuMap) {
        this.mallProductSkuMap = mallProductSkuMap;
    }

    private ArrayList<com.elnerel.jinxiang.common.bean.MallProductTag> productTags;

    public ArrayList<com.elnerel.jinxiang.common.bean.MallProductTag> getProductTags() {
        return productTags;
    }

    public void setProductTags(ArrayList<com.elnerel.jinxiang.common.bean.MallProductTag> productTags) {
        this.productTags = productTags;
    }

    /**
     * Maps a string key to its SizeTable; a HashMap, so iteration order is not defined.
     */
    private java.util.HashMap<String, SizeTable> sizeTableHashMap;

    public java.util.HashMap<String, SizeTable> getSizeTableHashMap() {
        return sizeTableHashMap;
    }

    public void setSizeTableHashMap(java.util.HashMap<String, SizeTable> sizeTableHashMap) {
        this.sizeTableHashMap = sizeTableHashMap;
    }

    /**
     * Default fields go first, then stock, then map; readObject must read in exactly this order or
     * the two strings swap.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        out.defaultWriteObject();
        // A null object is written as null and comes back null; otherwise toString gives the
        // compact JSON text, such as {"a":1}.
        out.writeObject(mallProductSkuStock == null ? null : mallProductSkuStock.toString());
        out.writeObject(mallProductSkuMap == null ? null : mallProductSkuMap.toString());
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The casts assume the stream was written by writeObject above, whose extra objects are
        // two strings or nulls.
        mallProductSkuStock = toJson((String) in.readObject());
        mallProductSkuMap = toJson((String) in.readObject());
    }

    /**
     * Turns stored JSON text back into an object, passing null through unchanged.
     */
    private static org.json.JSONObject toJson(String s) throws java.io.IOException {
        if (s == null) {
            return null;
        }
        try {
            return new org.json.JSONObject(s);
        } catch (org.json.JSONException e) {
            // Wrapping the parse error in IOException lets a corrupt stream fail through
            // readObject's declared exceptions.
            throw new java.io.IOException(e);
        }
    }
}
