/*
 * One shipment of an order: its id and its shipping address. analyOrder leaves the address null
 * when the reply has none.
 */
package com.elnerel.jinxiang.user.order.bean;

import java.io.Serializable;

public class WmsShipmentHeader implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private WmsShippingAddress wmsShippingAddress;

    public WmsShippingAddress getWmsShippingAddress() {
        return wmsShippingAddress;
    }

    public void setWmsShippingAddress(WmsShippingAddress wmsShippingAddress) {
        this.wmsShippingAddress = wmsShippingAddress;
    }
}
