/*
 * Turns server response strings into a login token or into WeChat authorization and user-info
 * beans. Every method parses the whole string as one JSON object, and any JSONException is printed
 * and turned into a null result. So callers only ever get a complete value or null. For the two
 * bean methods, every listed key must be present and readable, or the entire bean is dropped.
 */
package com.elnerel.jinxiang.login.json;

import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.login.bean.WeChatAuthorize;
import com.elnerel.jinxiang.login.bean.WeChatUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJsonAnaly extends BaseJsonAnaly {

	public static String analyToken(String response) {
		String token = null;
		try {
			JSONObject json = new JSONObject(response);
			// A missing "data" key and an explicit JSON null both leave token null. The caller's
			// null check then treats both cases as a failed login.
			if (json.has("data") && !json.isNull("data")) {
				token = json.getString("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return token;
	}
	
	public static WeChatAuthorize analyWeChatAuthorize(String response){
		WeChatAuthorize authorize=new WeChatAuthorize();
		try {
			JSONObject json=new JSONObject(response);
			// Each get call throws when its key is missing or unreadable, so the first bad field
			// ends the filling of the bean.
			authorize.setAccess_token(json.getString("access_token"));
			authorize.setExpires_in(json.getString("expires_in"));
			authorize.setRefresh_token(json.getString("refresh_token"));
			authorize.setOpenid(json.getString("openid"));
			authorize.setScope(json.getString("scope"));
			authorize.setUnionid(json.getString("unionid"));
		} catch (JSONException e) {
			e.printStackTrace();
			// The partly filled bean is discarded rather than returned, so callers must check for
			// null.
			authorize=null;
		}
		return authorize;
	}
	
	public static WeChatUserInfo analyWeChatUserInfo(String response){
		WeChatUserInfo userInfo=new WeChatUserInfo();
		try {
			JSONObject json=new JSONObject(response);
			userInfo.setOpenid(json.getString("openid"));
			userInfo.setNickname(json.getString("nickname"));
			userInfo.setSex(json.getInt("sex"));
			userInfo.setProvince(json.getString("province"));
			userInfo.setCity(json.getString("city"));
			userInfo.setCountry(json.getString("country"));
			userInfo.setHeadimgurl(json.getString("headimgurl"));
			// The privilege field receives the JSONArray as parsed, without conversion into
			// another type.
			userInfo.setPrivilege(json.getJSONArray("privilege"));
			userInfo.setUnionid(json.getString("unionid"));
		} catch (JSONException e) {
			e.printStackTrace();
			userInfo=null;
		}
		return userInfo;
	}
}
