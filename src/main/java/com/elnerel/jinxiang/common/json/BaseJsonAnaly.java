/*
 * Turns server JSON into app beans: a success flag, a failure message, cover and paging metadata,
 * articles, stories with their author and avatar, and payment parameters. Methods that take a raw
 * string parse it themselves, print any JSONException and return false or null. Methods that take
 * a JSONObject let JSONException reach the caller. analyArticle and analyStory hand nested media
 * objects to analyCover, and analyAliPayInfo runs analyOK first.
 */
package com.elnerel.jinxiang.common.json;

import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.bean.WeChatPayInfo;
import com.elnerel.jinxiang.common.bean._meta;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.jinji.bean.Avatar;
import com.elnerel.jinxiang.jinji.bean.CrmUser;
import com.elnerel.jinxiang.shesaid.bean.Article;
import com.elnerel.jinxiang.shesaid.bean.Story;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonAnaly {
	
	/**
	 * Returns false both when success is false and when the text is not JSON or has no boolean
	 * success key.
	 */
	public static boolean analyOK(String jsonStr){
		boolean resultOK = false;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			resultOK = jsonObj.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultOK;
	}
	
	/**
	 * Reads data.message, or returns null when the text does not parse or either key is missing.
	 */
	public static String analyFailedReason(String jsonStr){
		String reason = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			reason = jsonObj.getJSONObject("data").getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reason;
	}

	/**
	 * All four keys are required, so one bad media object throws and fails the whole article or
	 * story being parsed.
	 */
	public static Cover analyCover(JSONObject coverObj) throws JSONException{
		Cover cover = new Cover();
		cover.setType(coverObj.getString("type"));
		cover.setMediaHeight(coverObj.getString("mediaHeight"));
		cover.setMediaWidth(coverObj.getString("mediaWidth"));
		cover.setAbsoluteMediaUrl(coverObj.getString("absoluteMediaUrl"));
		return cover;
	}
	
	/**
	 * All four paging fields must be present and readable as integers, or JSONException is thrown.
	 */
	public static _meta analyMeta(JSONObject pageObj) throws JSONException{
		_meta meta = new _meta();
		meta.setTotalCount(pageObj.getInt("totalCount"));
		meta.setPageCount(pageObj.getInt("pageCount"));
		meta.setCurrentPage(pageObj.getInt("currentPage"));
		meta.setPerPage(pageObj.getInt("perPage"));
		return meta;
	}
	
	/**
	 * The text fields are optional and stay unset when absent, but the count and media fields
	 * below are read without a check.
	 */
	public static Article analyArticle(JSONObject articleObj) throws JSONException{
		Article article = new Article();
		if(articleObj.has("id"))
			article.setId(articleObj.getString("id"));
		if(articleObj.has("baseUserId"))
			article.setBaseUserId(articleObj.getString("baseUserId"));
		if(articleObj.has("name"))
			article.setName(articleObj.getString("name"));
		if(articleObj.has("describe"))
			article.setDescribe(articleObj.getString("describe"));
		if(articleObj.has("externalUrl"))
			article.setExternalUrl(articleObj.getString("externalUrl"));
		if(articleObj.has("displayDate"))
			article.setDisplayDate(articleObj.getString("displayDate"));
		// These keys have no has() check, so a response without likeCount, readCount, cover or
		// video throws. Each value's string form goes through DataUtil.netDataIsEmpty before the
		// typed read.
		if(!DataUtil.netDataIsEmpty(articleObj.getString("likeCount")))
			article.setLikeCount(articleObj.getInt("likeCount"));
		if(!DataUtil.netDataIsEmpty(articleObj.getString("readCount")))
			article.setReadCount(articleObj.getInt("readCount"));
		// An empty cover or video is stored as null explicitly. Any other value must be an object
		// for getJSONObject and analyCover to succeed.
		if(!DataUtil.netDataIsEmpty(articleObj.getString("cover")))
			article.setCover(analyCover(articleObj.getJSONObject("cover")));
		else
			article.setCover(null);
		if(!DataUtil.netDataIsEmpty(articleObj.getString("video")))
			article.setVideo(analyCover(articleObj.getJSONObject("video")));
		else
			article.setVideo(null);
		return article;
	}
	
	/**
	 * Missing or empty fields fall back to defaults: name and describe become "", and likeCount,
	 * readCount, type and canComment become "0", with the counts kept as strings. For example, an
	 * object without likeCount gives likeCount "0".
	 */
	public static Story analyStory(JSONObject storyObj) throws JSONException{
		Story story = new Story();
		if(storyObj.has("id"))
			story.setId(storyObj.getString("id"));
		if(storyObj.has("name") && !DataUtil.netDataIsEmpty(storyObj.getString("name")))
			story.setName(storyObj.getString("name"));
		else
			story.setName("");
		if(storyObj.has("describe") && !DataUtil.netDataIsEmpty(storyObj.getString("describe")))
			story.setDescribe(storyObj.getString("describe"));
		else
			story.setDescribe("");
		if(storyObj.has("displayDate"))
			story.setDisplayDate(storyObj.getString("displayDate"));
		if(storyObj.has("likeCount") && !DataUtil.netDataIsEmpty(storyObj.getString("likeCount")))
			story.setLikeCount(storyObj.getString("likeCount"));
		else
			story.setLikeCount("0");
		if(storyObj.has("readCount") && !DataUtil.netDataIsEmpty(storyObj.getString("readCount")))
			story.setReadCount(storyObj.getString("readCount"));
		else
			story.setReadCount("0");
		if(storyObj.has("type") && !DataUtil.netDataIsEmpty(storyObj.getString("type")))
			story.setType(storyObj.getString("type"));
		else
			story.setType("0");
		if(storyObj.has("canComment") && !DataUtil.netDataIsEmpty(storyObj.getString("canComment")))
			story.setCanComment(storyObj.getString("canComment"));
		else
			story.setCanComment("0");
		if(storyObj.has("baseWeather"))
			story.setBaseWeather(storyObj.getString("baseWeather"));
		// cover has no has() check, so the key must be present. The string "null" means no cover,
		// and any other value must parse as an object.
		if("null".equals(storyObj.getString("cover")))
			story.setCover(null);
		else
			story.setCover(analyCover(storyObj.getJSONObject("cover")));
		
		// An absent crmUser, or one whose string form is "null", gives a null user. Otherwise
		// name, id and an avatar holding all four media keys are required.
		if(storyObj.has("crmUser")){
			if(storyObj.getString("crmUser") == null || "null".equals(storyObj.getString("crmUser"))){
				story.setCrmUser(null);
			}else{
				JSONObject crmUserObj = storyObj.getJSONObject("crmUser");
				CrmUser crmUser = new CrmUser();
				crmUser.setName(crmUserObj.getString("name"));
				crmUser.setId(crmUserObj.getString("id"));
				JSONObject avatarObj = crmUserObj.getJSONObject("avatar");
				Avatar avatar = new Avatar();
				avatar.setAbsoluteMediaUrl(avatarObj.getString("absoluteMediaUrl"));
				avatar.setMediaHeight(avatarObj.getString("mediaHeight"));
				avatar.setMediaWidth(avatarObj.getString("mediaWidth"));
				avatar.setType(avatarObj.getString("type"));
				crmUser.setAvatar(avatar);
				story.setCrmUser(crmUser);
			}
		}else{
			story.setCrmUser(null);
		}
		return story;
	}
	
	/**
	 * The text is parsed twice, once inside analyOK. The data value comes back as a raw string, or
	 * null on a parse failure or a false success flag.
	 */
	public static String analyAliPayInfo(String json){
		String aliPayInfo = null;
		if(analyOK(json)){
			try {
				JSONObject jsonObject = new JSONObject(json);
				aliPayInfo = jsonObject.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return aliPayInfo;
	}
	
	/**
	 * All seven keys under data are required.
	 */
	public static WeChatPayInfo analyWeChatPayInfo(String json){
		WeChatPayInfo weChatPayInfo = null;
		try {
			weChatPayInfo = new WeChatPayInfo();
			JSONObject jsonObject = new JSONObject(json);
			JSONObject dataObj = jsonObject.getJSONObject("data");
			weChatPayInfo.setAppid(dataObj.getString("appid"));
			weChatPayInfo.setPartnerid(dataObj.getString("partnerid"));
			weChatPayInfo.setPrepayid(dataObj.getString("prepayid"));
			weChatPayInfo.setPackageValue(dataObj.getString("package"));
			weChatPayInfo.setNoncestr(dataObj.getString("noncestr"));
			weChatPayInfo.setTimestamp(dataObj.getString("timestamp"));
			weChatPayInfo.setSign(dataObj.getString("sign"));
		} catch (JSONException e) {
			e.printStackTrace();
			// Discards the partly filled object, so callers get either every field or null.
			weChatPayInfo = null;
		}
		return weChatPayInfo;
		
	}
}
