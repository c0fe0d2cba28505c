/*
 * Shares a web page to WeChat, either to a chat through shareFriend or to the timeline through
 * shareTimeLine. Both entry points return early when the client is missing. Otherwise wxShare
 * builds a WXMediaMessage from the ShareObj's URL, title and description. It attaches a thumbnail
 * decoded from the local picture path, or the app icon when none can be read, and sends the
 * message.
 */
package com.elnerel.jinxiang.common.wechat.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.ShareObj;
import com.elnerel.jinxiang.common.util.FileUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.common.wechat.WeChatBase;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * 分享到微信
 */
public class WeChatShare extends WeChatBase {
	public WeChatShare(Activity activity) {
		super(activity);
	}

	/**
	 * Only shows a toast. It returns nothing, so shareFriend and shareTimeLine check
	 * isWXAppInstalled themselves before building and sending the share request.
	 */
	void isWeChatInstalled(){
		if (!isWXAppInstalled()){
			ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.please_install_the_we_chat));
		}
	}

	/**
	 * 微信分享好友
	 */
	public void shareFriend(ShareObj shareObj) {
		isWeChatInstalled();
		if (!isWXAppInstalled()) return;
		wxShare(shareObj,false);
	}

	/**
	 * 微信分享朋友圈
	 */
	public void shareTimeLine(ShareObj shareObj) {
		isWeChatInstalled();
		if (!isWXAppInstalled()) return;
		wxShare(shareObj,true);
	}

	/**
	 * 分享网页到微信
	 */
	private void wxShare(ShareObj shareObj,boolean isTimeline) {
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = shareObj.getUrl(); // 填写链接
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = shareObj.getTitle(); // 填写标题
		msg.description =shareObj.getDescribe(); // 填写内容
		String localPic = shareObj.getPicPath();
		// 根据本地图片路径取缩略图，取不到则使用应用图标
		Bitmap bitmap = FileUtil.getLocalPic(localPic);
		if(bitmap!=null){
			msg.setThumbImage(bitmap);
		}else{
			Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(),R.mipmap.app_icon);
			msg.setThumbImage(bm);
		}
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction string, so two shares started
		// within the same millisecond get the same value.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// isTimeline picks the scene: true posts to the timeline, false sends to a chat session.
		req.scene = isTimeline?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		getWeChatApi().sendReq(req);
	}
}
