/* Stand-in for the Tencent Beacon analytics SDK: it records nothing. */
package com.tencent.beacon.event;

import android.content.Context;

public class UserAction {
    public static void setLogAble(boolean log, boolean detail) {
    }

    public static boolean initUserAction(Context context) {
        return true;
    }

    public static void setChannelID(String channel) {
    }
}
