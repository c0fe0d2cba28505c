/*
 * Turns a server response string into a UserInfo, or returns null when analyOK rejects the
 * response or any required read fails. Core profile fields are read unconditionally. Optional
 * fields, nested objects and counters are copied only when present and, for most of them, not
 * empty or the text "null". A JSON null reads back from getString as "null", which is why that
 * literal is checked.
 */
package com.elnerel.jinxiang.user.json;

import android.text.TextUtils;

import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.login.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserJsonAnaly extends BaseJsonAnaly {

	/**
	 * Returns a fully filled UserInfo or null, never a partly filled one, because any
	 * JSONException discards the object built so far.
	 */
	public static UserInfo analyUserInfo(String result) {
		UserInfo info = null;
		if (analyOK(result)) {
			try {
				info = new UserInfo();
				JSONObject json = new JSONObject(result);
				// The profile lives under "data"; a missing or non-object "data" throws and the
				// result becomes null.
				JSONObject jso = json.getJSONObject("data");
				// These six getString calls have no has() guard, so a response lacking any of id,
				// email, name, params, mobile or birthday makes the whole parse return null.
				info.setId(jso.getString("id"));// ID
				info.setEmail(jso.getString("email"));// 邮箱
				info.setName(jso.getString("name"));// 昵称
				info.setParams(jso.getString("params"));
				info.setMobile(jso.getString("mobile"));
				info.setBirthday(jso.getString("birthday"));
				// The mobile value is copied a second time into the band-mobile field, but only
				// when it is non-empty.
				if (jso.has("mobile") && !TextUtils.isEmpty(jso.getString("mobile"))) {
					info.setBandMobile(jso.getString("mobile"));// 微信绑定手机号
				}
				if (jso.has("wxOpenId") && !TextUtils.isEmpty(jso.getString("wxOpenId"))) {
					info.setWxOpenId(jso.getString("wxOpenId"));
				}
				if (jso.has("liveSwitch") && !TextUtils.isEmpty(jso.getString("liveSwitch"))) {
					info.setLiveSwitch(jso.getString("liveSwitch"));// liveShare 开关
				}

				// Header status and its key are taken from the nested box object only when it is
				// present and not JSON null; a non-object value there throws and voids the result.
				if (jso.has("currentMallBlueBox") && !"null".equals(jso.getString("currentMallBlueBox"))) {
					JSONObject currentMallBlueBox = jso.getJSONObject("currentMallBlueBox");
					if (currentMallBlueBox.has("mallBlueBoxHeaderStatus")) {
						info.setMallBlueBoxHeaderStatus(currentMallBlueBox.getString("mallBlueBoxHeaderStatus"));
					}
					if (currentMallBlueBox.has("mallBlueBoxHeaderStatusKey")) {
						info.setMallBlueBoxHeaderStatusKey(currentMallBlueBox.getString("mallBlueBoxHeaderStatusKey"));
					}

				}

				if (jso.has("blueBoxUserStatusKey") && !TextUtils.isEmpty(jso.getString("blueBoxUserStatusKey")) && !"null".equals(jso.getString("blueBoxUserStatusKey"))){
					info.setBlueBoxUserStatusKey(jso.getString("blueBoxUserStatusKey"));
				}
				if (jso.has("blueBoxUserStatus") && !TextUtils.isEmpty(jso.getString("blueBoxUserStatus")) && !"null".equals(jso.getString("blueBoxUserStatus"))){
					info.setBlueBoxUserStatus(jso.getString("blueBoxUserStatus"));
				}

				// Whenever the avatar is missing, empty or JSON null, all three avatar fields are
				// explicitly set to null, so callers can test any one of them.
				if (jso.has("avatar")) {
					if (!TextUtils.isEmpty(jso.getString("avatar")) && !"null".equals(jso.getString("avatar"))) {
						JSONObject imageObj = jso.getJSONObject("avatar");
						info.setAvatar_width(imageObj.getString("mediaWidth"));
						info.setAvatar_height(imageObj.getString("mediaHeight"));
						info.setAvatar_url(imageObj.getString("absoluteMediaUrl"));
					} else {
						info.setAvatar_width(null);
						info.setAvatar_height(null);
						info.setAvatar_url(null);
					}
				} else {
					info.setAvatar_width(null);
					info.setAvatar_height(null);
					info.setAvatar_url(null);
				}
				if (jso.has("baseGender")) {
					info.setBaseGender(jso.getString("baseGender"));
				}
				if (jso.has("invitationCode")) {
					// optJSONObject yields null for a non-object value, so a malformed invitation
					// code is skipped instead of failing the parse.
					JSONObject inviteCodeObj = jso.optJSONObject("invitationCode");
					if (inviteCodeObj!=null && inviteCodeObj.has("inviteCode")) {
						info.setInvitCode(inviteCodeObj.getString("inviteCode"));
					}
				}
				// The inviter code is read from an "invitor" key inside an "invitor" object; that
				// inner key is required once the outer object exists.
				if (jso.has("invitor") && !TextUtils.isEmpty(jso.getString("invitor")) && !"null".equals(jso.getString("invitor"))) {
					JSONObject invitor = jso.getJSONObject("invitor");
					info.setInvitor(invitor.getString("invitor"));// invitation推荐人邀请码
				}

				// Counters are kept as strings exactly as received, with no numeric parsing.
				if (jso.has("omSaleOrderCount")) {
					info.setOmSaleOrderCount(jso.getString("omSaleOrderCount"));
				}
				if (jso.has("crmCouponCount")) {
					info.setCrmCouponCount(jso.getString("crmCouponCount"));
				}
				if (jso.has("crmUserLikeMallProductCount")) {
					info.setCrmUserLikeMallProductCount(jso.getString("crmUserLikeMallProductCount"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				info = null;
			}
		}
		return info;
	}
}
