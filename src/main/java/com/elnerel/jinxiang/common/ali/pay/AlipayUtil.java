/*
 * Runs an Alipay payment off the calling thread and reports the outcome to an optional
 * AliPayListener. pay() starts a thread that calls PayTask, reads the status through PayResult and
 * posts message 1, 2 or 3 to the handler. The handler then calls paySuccess, payWaiting or
 * payFail. If no listener is set, the outcome is dropped.
 */
package com.elnerel.jinxiang.common.ali.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.elnerel.jinxiang.common.ali.listener.AliPayListener;
import com.elnerel.jinxiang.common.ali.util.PayResult;

public class AlipayUtil {

	Activity activity;
	String payInfo;
	AliPayListener payListener;

	public AlipayUtil(Activity aty, String payInfo) {
		this.activity = aty;
		this.payInfo = payInfo;
	}

	public void setPayListener(AliPayListener payListener) {
		this.payListener = payListener;
	}

	public void pay() {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				PayResult payResult = new PayResult(result);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// Status "9000" posts 1, "8000" posts 2, and any other value, including null,
				// posts 3.
				if (TextUtils.equals(resultStatus, "9000")) {
					handler.obtainMessage(1).sendToTarget();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					handler.obtainMessage(2).sendToTarget();
				} else {
					handler.obtainMessage(3).sendToTarget();
				}
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that constructs
	 * AlipayUtil, and the callbacks run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (payListener != null) {
					payListener.paySuccess();
				}
				break;
			case 2:
				if (payListener != null) {
					payListener.payWaiting();
				}
				break;
			case 3:
				if (payListener != null) {
					payListener.payFail();
				}
				break;
			default:
				break;
			}
		}
	};
}
