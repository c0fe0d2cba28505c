/* Stand-in for Alipay's pay SDK (a payment service): no payment is made. Every pay answers as a
 * payer who closed the pay page (resultStatus 6001), so the order stays unpaid. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={};result={}";
    }
}
