/* Stand-in for the Tencent app-store link helper: no link was saved by an app store here. */
package com.tencent.assistant.link.sdk;

import android.content.Context;

public class AppLinkHelper {
    public static String getSDCardActionTask(Context context) {
        return null;
    }

    public static void deteleActionTask(Context context) {
    }
}
