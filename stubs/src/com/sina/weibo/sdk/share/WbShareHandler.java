/* Stand-in for the Weibo share handler (share service): no Weibo client is installed here, so a
 * share is refused and the message is only kept. */
package com.sina.weibo.sdk.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private WeiboMultiMessage last;

    public WbShareHandler(Activity activity) {
    }

    /** True when Weibo took the message; always false here. */
    public boolean shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        last = message;
        return false;
    }
}
