/* Stand-in for the Alibaba player's callback types. */
package com.alivc.player;

public interface MediaPlayer {
    enum MediaType { Live, Vod }

    interface MediaPlayerPreparedListener {
        void onPrepared();
    }

    interface MediaPlayerBufferingUpdateListener {
        void onBufferingUpdateListener(int percent);
    }

    interface MediaPlayerErrorListener {
        void onError(int what, int extra);
    }
}
