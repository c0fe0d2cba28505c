/*
 * Holds one coupon as plain strings: id, name, code, discount, expiry time and status. It is
 * Serializable, so it can go into an Intent or Bundle extra whole.
 */
package com.elnerel.jinxiang.user.coupon.bean;

import java.io.Serializable;

public class Coupon implements Serializable {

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

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The discount is text here, while CrmCoupon keeps it as a double, so any arithmetic needs a
     * parse first.
     */
    private String discount;

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    /**
     * The value is kept exactly as set; no format or time unit is fixed by this class.
     */
    private String expireTimestamp;

    public String getExpireTimestamp() {
        return expireTimestamp;
    }

    public void setExpireTimestamp(String expireTimestamp) {
        this.expireTimestamp = expireTimestamp;
    }

    private String crmCouponStatus;

    public String getCrmCouponStatus() {
        return crmCouponStatus;
    }

    public void setCrmCouponStatus(String crmCouponStatus) {
        this.crmCouponStatus = crmCouponStatus;
    }
}
