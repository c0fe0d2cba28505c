/* Stand-in for an Alibaba live pusher callback. */
package com.alibaba.livecloud.live;

public interface OnNetworkStatusListener {
    void onNetworkBusy();
    void onNetworkFree();
    void onConnectionStatusChange(int status);
    boolean onNetworkReconnectFailed();
}
