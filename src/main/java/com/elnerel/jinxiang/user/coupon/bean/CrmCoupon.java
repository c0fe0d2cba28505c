/*
 * The coupon attached to an order, as filled in by OrderJsonAnaly.analyOrder: its id and its
 * discount read as a double.
 */
package com.elnerel.jinxiang.user.coupon.bean;

import java.io.Serializable;

public class CrmCoupon implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private double discount;

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }
}
