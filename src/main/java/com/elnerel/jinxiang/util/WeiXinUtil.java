/*
 * Wraps the WeChat SDK in a single shared instance that shares links, starts payments and requests
 * login. initWXApi must run first, because it stores the activity and creates the IWXAPI that
 * every other method uses. showShare opens a bottom popup whose two buttons send the same web page
 * either to a chat or to the timeline.
 */
package com.elnerel.jinxiang.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.bean.WeChatPay;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXinUtil {
    /**
     * Created lazily under the class lock in getInstance; it keeps a reference to the last
     * activity passed to initWXApi.
     */
    static WeiXinUtil Instance = null;
    Activity activity;
    IWXAPI wxApi;

    public static WeiXinUtil getInstance() {
        synchronized (WeiXinUtil.class) {
            if (Instance == null) {
                Instance = new WeiXinUtil();
            }
        }
        return Instance;
    }

    private WeiXinUtil() {

    }

    public void initWXApi(Activity activity) {
        this.activity = activity;
        // The final true asks the SDK to check the app signature; registerApp must follow before
        // any request is sent.
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    public void showShare(final String title, final String url, final String description) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.share_layout, null);
        final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, together with setOutsideTouchable and setFocusable
        // below, touches outside the popup and the back key can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        TextView shareWXFriend = (TextView) layout.findViewById(R.id.shareWXFriend);
        TextView shareWXTimeLine = (TextView) layout.findViewById(R.id.shareWXTimeLine);

        shareWXFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wxShare(title, url, description, false);
                popupWindow.dismiss();
            }
        });

        shareWXTimeLine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wxShare(title, url, description, true);
                popupWindow.dismiss();
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void wxShare(String title, String url, String description, boolean isTimeline) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = title;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webPage");
        req.message = msg;
        // isTimeline selects the timeline scene; otherwise the page goes to a chat session.
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Builds a per-request transaction tag by appending the current millisecond time to the
        // type, so webPage plus 1234 gives webPage1234; a null type gives the bare time.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Copies the server-prepared order fields from WeChatPay into a PayReq unchanged. sendReq only
     * hands the request to WeChat, so this method reports no payment result, and when WeChat is
     * not installed it shows a toast.
     */
    public void pay(WeChatPay weChatPay) {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.showShort(activity, "请先安装微信");
        } else {
            PayReq req = new PayReq();

            req.appId = weChatPay.getAppid();
            req.nonceStr = weChatPay.getNoncestr();
            req.packageValue = weChatPay.getPackageValue();
            req.partnerId = weChatPay.getPartnerid();
            req.prepayId = weChatPay.getPrepayid();
            req.timeStamp = weChatPay.getTimestamp();
            req.sign = weChatPay.getSign();

            wxApi.sendReq(req);
        }
    }

    public void wxLogin() {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.showShort(activity, "请先安装微信");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // Requests the snsapi_userinfo scope; as with pay, nothing comes back from this
            // method, because sendReq only hands the request to WeChat.
            req.scope = "snsapi_userinfo";
            wxApi.sendReq(req);
        }
    }

}
