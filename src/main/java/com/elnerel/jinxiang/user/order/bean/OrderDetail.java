package com.elnerel.jinxiang.user.order.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetail implements Serializable {

    private int quantity;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    private com.elnerel.jinxiang.common.bean.MallProductSku productSku;

    public com.elnerel.jinxiang.common.bean.MallProductSku getProductSku() {
        return productSku;
    }

    public void setProductSku(com.elnerel.jinxiang.common.bean.MallProductSku productSku) {
        this.productSku = productSku;
    }

    private double price;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    private String displayStatus;

    public String getDisplayStatus() {
        return displayStatus;
    }

    public void setDisplayStatus(String displayStatus) {
        this.displayStatus = displayStatus;
    }

    private String canBeReturned;

    public String getCanBeReturned() {
        return canBeReturned;
    }

    public void setCanBeReturned(String canBeReturned) {
        this.canBeReturned = canBeReturned;
    }

    private String mallProductTypeKey;

    public String getMallProductTypeKey() {
        return mallProductTypeKey;
    }

    public void setMallProductTypeKey(String mallProductTypeKey) {
        this.mallProductTypeKey = mallProductTypeKey;
    }
}
