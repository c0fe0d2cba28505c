/*
 * Holds one order payment's amount, channel and status key as a mutable bean with one plain getter
 * and setter per field, with no validation or derived values, so channel and status key stay null
 * and amount 0.0 until set.
 */
package com.elnerel.jinxiang.user.order.bean;

public class OmSaleOrderPayment {

    /**
     * Money is held as a double, so sums such as 0.1 + 0.2 give 0.30000000000000004, not 0.3.
     */
    double amount;
    String omSaleOrderPaymentChannel;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getOmSaleOrderPaymentChannel() {
        return omSaleOrderPaymentChannel;
    }

    public void setOmSaleOrderPaymentChannel(String omSaleOrderPaymentChannel) {
        this.omSaleOrderPaymentChannel = omSaleOrderPaymentChannel;
    }

    /**
     * This field is private while amount and channel are package-private, so other classes in this
     * package can write those two directly without the setters.
     */
    private String basePaymentStatusKey;

    public String getBasePaymentStatusKey() {
        return basePaymentStatusKey;
    }

    public void setBasePaymentStatusKey(String basePaymentStatusKey) {
        this.basePaymentStatusKey = basePaymentStatusKey;
    }
}
