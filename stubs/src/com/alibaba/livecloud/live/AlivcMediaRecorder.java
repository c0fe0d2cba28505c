/* Stand-in for the Alibaba live camera pusher (a device this host lacks): it keeps its state and
 * reports that no camera is attached. */
package com.alibaba.livecloud.live;

import android.content.Context;
import android.view.Surface;

import java.util.Map;

public class AlivcMediaRecorder {
    private OnRecordStatusListener statusListener;
    private OnLiveRecordErrorListener errorListener;
    private String url;

    public void init(Context context) {
    }

    public void addFlag(int flag) {
    }

    public void setOnRecordStatusListener(OnRecordStatusListener listener) {
        statusListener = listener;
    }

    public void setOnNetworkStatusListener(OnNetworkStatusListener listener) {
    }

    public void setOnRecordErrorListener(OnLiveRecordErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Reports the failed attach with facing 0 synchronously, inside prepare, and opens no preview
     * on the surface. The Alibaba recorder opens the camera here instead.
     */
    public void prepare(Map<String, Object> params, Surface surface) {
        if (statusListener != null) {
            statusListener.onDeviceAttachFailed(0);
        }
    }

    public void setPreviewSize(int width, int height) {
    }

    /**
     * Pushes nothing to url, unlike the Alibaba recorder, which streams to it.
     */
    public void startRecord(String url) {
        this.url = url;
    }

    public void stopRecord() {
        url = null;
    }

    public void switchCamera() {
    }

    public void focusing(float x, float y) {
    }

    public void setZoom(float scale) {
    }

    public void unSubscribeEvent(int event) {
    }

    public void reset() {
        url = null;
    }

    public void release() {
        statusListener = null;
        errorListener = null;
    }
}
