/*
 * Starts WeChat login: if the WeChat client is installed, it sends an authorization request asking
 * for the snsapi_userinfo scope. Otherwise it shows a short toast asking the user to install
 * WeChat and sends nothing.
 */
package com.elnerel.jinxiang.common.wechat.login;

import android.app.Activity;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.wechat.WeChatBaseL;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * 微信登陆
 */
public class WeChatLogin extends WeChatBaseL {
	public WeChatLogin(Activity activity) {
		super(activity);
	}

	/**
	 * 微信登陆
	 */
	public void weChatLogin(){
		if (!isWXAppInstalled()){
			ToastUtil.showShort(getActivity(),getActivity().getResources().getString(R.string.please_install_the_we_chat));
			return;
		}
		final SendAuth.Req req=new SendAuth.Req();
		req.scope="snsapi_userinfo";
		getWeChatApi().sendReq(req);
	}
}
