/*
 * String key names for app ids, secrets and customer-service settings, kept as shared constants so
 * callers use one spelling for each key.
 */
package com.elnerel.jinxiang.common.constants;

public class ProfileAttr {	
	public final static String RONGAPPSECRET = "rongCloudAppSecret";
	public final static String RONGAPPID = "rongCloudAppId";
	public final static String WXPAYAPPID = "wechatPayAppId";
	public final static String WXPAYAPPSECRET = "wechatPayAppSecret";
	public final static String WBAPPSECRET = "weiboAppSecret";
	public final static String WBAPPDI = "weiboAppId";
	public final static String WXOPENAPPID = "wechatOpenAppId";
	public final static String WXOPENAPPSECRET = "wechatOpenAppSecret";
	public final static String CUSTOMERDESCRIPTION = "customerServiceDescription";
	public final static String CUSTOMERPRHONE = "customerServicePhone";
}
