/*
 * Holds one shipping address as Strings: the address text, the recipient's name and phone, a
 * district value and an id, each with a plain getter and setter and null until set.
 */
package com.elnerel.jinxiang.user.order.bean;

public class WmsShippingAddress {

    String address;
    String shippingToName;
    /**
     * The district is kept as a plain String here, not as a nested object.
     */
    String sysHatDistrict;
    String shippingToPhone;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getShippingToName() {
        return shippingToName;
    }

    public void setShippingToName(String shippingToName) {
        this.shippingToName = shippingToName;
    }

    public String getShippingToPhone() {
        return shippingToPhone;
    }

    public void setShippingToPhone(String shippingToPhone) {
        this.shippingToPhone = shippingToPhone;
    }

    public String getSysHatDistrict() {
        return sysHatDistrict;
    }

    public void setSysHatDistrict(String sysHatDistrict) {
        this.sysHatDistrict = sysHatDistrict;
    }

    /**
     * Unlike the package-private fields above, id is private, so code in the same package can
     * reach it only through getId and setId.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
