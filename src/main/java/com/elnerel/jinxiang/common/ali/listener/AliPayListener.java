/*
 * Callbacks for the three payment outcomes that AlipayUtil reports.
 */
package com.elnerel.jinxiang.common.ali.listener;

public interface AliPayListener {
	void paySuccess();
	void payWaiting();
	void payFail();
}
