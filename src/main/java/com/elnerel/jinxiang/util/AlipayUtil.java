/*
 * Runs an Alipay payment for a prepared order string on a background thread and reports the
 * outcome to an AliPayListener. pay() blocks in PayTask.pay off the calling thread and maps the
 * returned status to a message code. The handler then delivers that code on the thread that
 * created this object and turns it into paySuccess, payWaiting or payFail.
 */
package com.elnerel.jinxiang.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.elnerel.jinxiang.listener.AliPayListener;

public class AlipayUtil {
    String payInfo;
    Activity activity;
    AliPayListener payListener;

    public AlipayUtil(Activity activity, String payInfo) {
        this.activity = activity;
        this.payInfo = payInfo;
    }

    public void setPayListener(AliPayListener payListener) {
        this.payListener = payListener;
    }

    /**
     * Message codes are 1 for success, 2 for waiting and 3 for failure; with a null listener the
     * result is dropped.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if (payListener != null) {
                        payListener.paySuccess();
                    }
                    break;
                }
                case 2: {
                    if (payListener != null) {
                        payListener.payWaiting();
                    }
                    break;
                }
                case 3: {
                    if (payListener != null) {
                        payListener.payFail();
                    }
                    break;
                }
            }
        }
    }

            ;

    /**
     * The listener is read only when the message is handled, so it must be set by then to receive
     * the result.
     */
    public void pay() {
        Thread payThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口
                String result = alipay.pay(payInfo);
                // 解析支付结果
                PayResult payResult = new PayResult(result);
                payResult.getResult(); // 同步结果
                String resultStatus = payResult.getResultStatus();

                // Status 9000 maps to code 1 and 8000 to code 2; any other status, including null,
                // maps to code 3.
                if (TextUtils.equals(resultStatus, "9000")) {
                    handler.obtainMessage(1).sendToTarget();
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultStatus, "8000")) {
                        handler.obtainMessage(2).sendToTarget();
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        handler.obtainMessage(3).sendToTarget();
                    }
                }
            }
        });
        payThread.start();
    }
}
