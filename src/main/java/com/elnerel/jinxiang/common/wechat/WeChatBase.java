/*
 * Creates the WeChat SDK API object for the activity and registers it under Constant.APP_ID during
 * construction. Subclasses can then check whether the client is installed and send requests
 * through getWeChatApi straight away.
 */
package com.elnerel.jinxiang.common.wechat;

import android.app.Activity;

import com.elnerel.jinxiang.common.constants.Constant;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信操作基类
 */
public class WeChatBase {
    private Activity activity;
    private IWXAPI weChatApi;
	public WeChatBase(Activity activity){
		this.activity=activity;
		weChatApi = WXAPIFactory.createWXAPI(activity,Constant.APP_ID,true);
		weChatApi.registerApp(Constant.APP_ID);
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
