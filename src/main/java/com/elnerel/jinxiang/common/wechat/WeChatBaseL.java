/*
 * Same structure as WeChatBase, but it creates and registers the WeChat API under Constant.LoginID
 * instead of Constant.APP_ID. WeChatLogin extends this class, while WeChatPay and WeChatShare
 * extend WeChatBase.
 */
package com.elnerel.jinxiang.common.wechat;

import android.app.Activity;

import com.elnerel.jinxiang.common.constants.Constant;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信操作基类（微信登陆使用的基类）
 */
public class WeChatBaseL {
    private Activity activity;
    private IWXAPI weChatApi;
	public WeChatBaseL(Activity activity){
		this.activity=activity;
		weChatApi = WXAPIFactory.createWXAPI(activity, Constant.LoginID,true);
		weChatApi.registerApp(Constant.LoginID);
	}

    /**
     * 判断微信客户端是否安装
     */
	protected boolean isWXAppInstalled(){
		return weChatApi.isWXAppInstalled();
	}

	protected IWXAPI  getWeChatApi(){
		return weChatApi;
	}

	protected Activity getActivity(){return activity;}
}
