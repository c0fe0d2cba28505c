/* Stand-in for an Alibaba live pusher callback. */
package com.alibaba.livecloud.live;

public interface OnLiveRecordErrorListener {
    void onError(int errorCode);
}
