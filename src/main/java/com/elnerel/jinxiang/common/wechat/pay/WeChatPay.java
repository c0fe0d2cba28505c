/*
 * Starts a WeChat payment by copying the seven fields of a WeChatPayInfo (app id, nonce, package,
 * partner id, prepay id, timestamp and signature) into a PayReq and sending it. When the WeChat
 * client is missing, it only shows the install toast.
 */
package com.elnerel.jinxiang.common.wechat.pay;

import android.app.Activity;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.WeChatPayInfo;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.wechat.WeChatBase;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 微信支付
 */
public class WeChatPay extends WeChatBase {
	public WeChatPay(Activity activity) {
		super(activity);
	}

	/**
	 * @param weChatPayInfo  微信支付信息
	 */
	public void pay(WeChatPayInfo weChatPayInfo){
		if (!isWXAppInstalled()){
			ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.please_install_the_we_chat));
			return;
		}
		// The values are passed through unchanged; no field is computed or checked here.
		final PayReq request = new PayReq();
		request.appId			= weChatPayInfo.getAppid();
		request.nonceStr 		= weChatPayInfo.getNoncestr();
		request.packageValue 	= weChatPayInfo.getPackageValue();
		request.partnerId 		= weChatPayInfo.getPartnerid();
		request.prepayId 		= weChatPayInfo.getPrepayid();
		request.timeStamp 		= weChatPayInfo.getTimestamp();
		request.sign 			= weChatPayInfo.getSign();
		getWeChatApi().sendReq(request);
	}
}
