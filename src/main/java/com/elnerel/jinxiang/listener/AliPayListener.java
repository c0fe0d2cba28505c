/*
 * Callback for the three payment outcomes AlipayUtil reports: success, pending and failure.
 */
package com.elnerel.jinxiang.listener;

public interface AliPayListener {
    public void paySuccess();

    public void payWaiting();

    public void payFail();
}
