/* Stand-in for an Alibaba live pusher callback. */
package com.alibaba.livecloud.live;

public interface OnRecordStatusListener {
    void onSessionAttach();
    void onSessionDetach();
    void onDeviceAttach();
    void onDeviceDetach();
    void onDeviceAttachFailed(int facing);
    void onIllegalOutputResolution();
}
