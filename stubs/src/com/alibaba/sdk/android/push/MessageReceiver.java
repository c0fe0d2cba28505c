/* Stand-in for the Alibaba cloud push receiver: a broadcast of an opened notification hands its
 * extras (title, summary, extraMap) to onNotificationOpened. */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onNotificationOpened(context, intent.getStringExtra("title"), intent.getStringExtra("summary"),
                intent.getStringExtra("extraMap"));
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }
}
