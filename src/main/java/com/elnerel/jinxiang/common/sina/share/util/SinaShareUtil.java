/*
 * Builds Weibo SDK share payloads (text, image and web page objects) from plain values or a
 * ShareObj. Local pictures are loaded through FileUtil.getLocalPic. When that returns no bitmap,
 * the app icon decoded from resources becomes the thumbnail. The Activity is kept only to reach
 * those resources.
 */
package com.elnerel.jinxiang.common.sina.share.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.ShareObj;
import com.elnerel.jinxiang.common.util.FileUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.utils.Utility;

public class SinaShareUtil {
	Activity activity;
	
	public SinaShareUtil(Activity activity) {
		super();
		this.activity = activity;
	}

	public TextObject getTextObj(String text){
		TextObject textObject = new TextObject();
		textObject.text = text;
		return textObject;
	}
	
	/**
	 * The icon fallback covers only the thumbnail; setImageObject receives the loaded bitmap as it
	 * is, even when it is null.
	 */
	public ImageObject getImageObj(String picPath){
		ImageObject imageObject = new ImageObject();
		Bitmap bitmap = FileUtil.getLocalPic(picPath);
		if (bitmap != null) {
			imageObject.setThumbImage(bitmap);
		} else {
			Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.app_icon);
			imageObject.setThumbImage(bm);
		}
		imageObject.setImageObject(bitmap);
		return imageObject;
	}
	
	public WebpageObject getWebpageObj(ShareObj shareObj){
		WebpageObject mediaObject = new WebpageObject();
        // A new GUID is generated on every call, so each web page object gets its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareObj.getTitle();
        mediaObject.description = shareObj.getDescribe();
        String localPic = shareObj.getPicPath();
        Bitmap bitmap = FileUtil.getLocalPic(localPic);
        if (bitmap != null) {
			mediaObject.setThumbImage(bitmap);
		} else {
			Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.app_icon);
			mediaObject.setThumbImage(bm);
		}
        mediaObject.actionUrl = shareObj.getUrl();
        // The title is reused as the default text.
        mediaObject.defaultText = shareObj.getTitle();
        return mediaObject;
	}
}
