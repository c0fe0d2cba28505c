/*
 * Holds one sale order as a mutable bean: header values (id, document number, filing date, total
 * and three status strings), lists of details and shipment headers, a linked coupon and payment,
 * and three extra id or key strings. Each getter returns the stored reference and each setter
 * replaces it, with no copy, check or derivation. A caller that changes a returned list therefore
 * changes this order's list too.
 */
package com.elnerel.jinxiang.user.order.bean;

import com.elnerel.jinxiang.user.coupon.bean.CrmCoupon;

import java.util.ArrayList;

/**
 * One sale order. id, documentNum, filingDate and totalAmount carry the same names requested in
 * fields= of UrlManager.OdrDetailAttr.
 */
public class Order {

    String id;
    String documentNum;
    /**
     * Kept as the raw string; no date parsing happens here.
     */
    String filingDate;
    /**
     * Defaults to 0.0 when never set, which cannot be told apart from a real zero total.
     */
    double totalAmount;
    /**
     * Statuses are plain strings, not enums: compare with equals, and expect null when unset.
     */
    String omSaleOrderHeaderStatus;
    /**
     * This field and basePaymentStatusKey below are kept side by side, and neither is ever
     * computed from the other, so each must be set on its own.
     */
    String basePaymentStatus;
    /**
     * Nothing here builds displayStatus from the header or payment status, so it can disagree with
     * both.
     */
    String displayStatus;

    /**
     * Lists and nested objects stay null until set; check before iterating or dereferencing.
     */
    ArrayList<OrderDetail> details;
    ArrayList<WmsShipmentHeader> wmsShipmentHeaders;
    /**
     * crmCoupon and crmCouponId below are independent fields; setting one leaves the other as it
     * was.
     */
    CrmCoupon crmCoupon;
    OmSaleOrderPayment omSaleOrderPayment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDocumentNum() {
        return documentNum;
    }

    public void setDocumentNum(String documentNum) {
        this.documentNum = documentNum;
    }

    public String getFilingDate() {
        return filingDate;
    }

    public void setFilingDate(String filingDate) {
        this.filingDate = filingDate;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getOmSaleOrderHeaderStatus() {
        return omSaleOrderHeaderStatus;
    }

    public void setOmSaleOrderHeaderStatus(String omSaleOrderHeaderStatus) {
        this.omSaleOrderHeaderStatus = omSaleOrderHeaderStatus;
    }

    public String getBasePaymentStatus() {
        return basePaymentStatus;
    }

    public void setBasePaymentStatus(String basePaymentStatus) {
        this.basePaymentStatus = basePaymentStatus;
    }

    public String getDisplayStatus() {
        return displayStatus;
    }

    public void setDisplayStatus(String displayStatus) {
        this.displayStatus = displayStatus;
    }

    public ArrayList<OrderDetail> getDetails() {
        return details;
    }

    /**
     * Stores the caller's list itself, so later edits to that list show through getDetails; pass a
     * fresh list to keep them apart. Null is accepted and stored as is.
     */
    public void setDetails(ArrayList<OrderDetail> details) {
        this.details = details;
    }

    public ArrayList<WmsShipmentHeader> getWmsShipmentHeaders() {
        return wmsShipmentHeaders;
    }

    public void setWmsShipmentHeaders(ArrayList<WmsShipmentHeader> wmsShipmentHeaders) {
        this.wmsShipmentHeaders = wmsShipmentHeaders;
    }

    public CrmCoupon getCrmCoupon() {
        return crmCoupon;
    }

    public void setCrmCoupon(CrmCoupon crmCoupon) {
        this.crmCoupon = crmCoupon;
    }

    public OmSaleOrderPayment getOmSaleOrderPayment() {
        return omSaleOrderPayment;
    }

    public void setOmSaleOrderPayment(OmSaleOrderPayment omSaleOrderPayment) {
        this.omSaleOrderPayment = omSaleOrderPayment;
    }

    /**
     * This and the next two fields are private, unlike the package-private fields above, so
     * same-package code must go through their accessors.
     */
    private String basePaymentStatusKey;

    public String getBasePaymentStatusKey() {
        return basePaymentStatusKey;
    }

    public void setBasePaymentStatusKey(String basePaymentStatusKey) {
        this.basePaymentStatusKey = basePaymentStatusKey;
    }

    private String crmCouponId;

    public String getCrmCouponId() {
        return crmCouponId;
    }

    public void setCrmCouponId(String crmCouponId) {
        this.crmCouponId = crmCouponId;
    }

    /**
     * A bare id string with no matching object field in this class; it stays null until set.
     */
    private String mallBlueBoxHeaderId;

    public String getMallBlueBoxHeaderId() {
        return mallBlueBoxHeaderId;
    }

    public void setMallBlueBoxHeaderId(String mallBlueBoxHeaderId) {
        this.mallBlueBoxHeaderId = mallBlueBoxHeaderId;
    }
}
