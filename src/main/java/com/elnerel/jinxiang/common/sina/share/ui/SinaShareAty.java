/*
 * Has no layout of its own. onCreate builds one Weibo message from the share object passed in,
 * sends it, shows a toast for the outcome and finishes at once.
 */
package com.elnerel.jinxiang.common.sina.share.ui;

import android.app.Activity;
import android.os.Bundle;

import com.elnerel.jinxiang.common.bean.ShareObj;
import com.elnerel.jinxiang.common.sina.share.util.SinaShareUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * Shares the extra "shareObj" to Weibo (text, thumbnail and link), then closes.
 */
public class SinaShareAty extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, because the next lines read from it without a check.
        ShareObj shareObj = (ShareObj) getIntent().getSerializableExtra("shareObj");
        SinaShareUtil util = new SinaShareUtil(this);
        WeiboMultiMessage message = new WeiboMultiMessage();
        // The message text is the title alone; the description travels only inside the web page
        // object.
        message.textObject = util.getTextObj(shareObj.getTitle());
        message.imageObject = util.getImageObj(shareObj.getPicPath());
        message.mediaObject = util.getWebpageObj(shareObj);
        // The returned flag alone picks which of the two toast texts is shown.
        boolean shared = new WbShareHandler(this).shareMessage(message, false);
        ToastUtil.showShort(this, shared ? "分享成功" : "分享失败，请先安装微博");
        // Finishes straight away, without waiting for any later reply from the share.
        finish();
    }
}
