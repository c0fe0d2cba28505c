/*
 * Serializable holder for one saved shipping address, filled field by field by
 * AddressJsonAnaly.analyAddress.
 */
package com.elnerel.jinxiang.user.address.bean;

import java.io.Serializable;

public class Address implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Filled from the JSON key shippingToName, the recipient's name.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Filled from shippingToPhone.
     */
    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Stays null when the address JSON has no sysHatDistrict key.
     */
    private String sysHatDistrict;

    public String getSysHatDistrict() {
        return sysHatDistrict;
    }

    public void setSysHatDistrict(String sysHatDistrict) {
        this.sysHatDistrict = sysHatDistrict;
    }

    /**
     * Filled from addressAlias; null when that key is absent.
     */
    private String alias;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * True only when the JSON's isDefault is exactly the string "1"; any other value, or no key at
     * all, gives false.
     */
    private boolean isDefault;

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
