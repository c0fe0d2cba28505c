/* Stand-in for the Alibaba live player (a renderer this host lacks): it keeps the play state and
 * reports the stream prepared, drawing nothing. */
package com.alivc.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;

public class AliVcMediaPlayer {
    private MediaPlayer.MediaPlayerPreparedListener preparedListener;
    private boolean playing;

    public AliVcMediaPlayer(Context context, SurfaceView view) {
    }

    public void setPreparedListener(MediaPlayer.MediaPlayerPreparedListener listener) {
        preparedListener = listener;
    }

    public void setBufferingUpdateListener(MediaPlayer.MediaPlayerBufferingUpdateListener listener) {
    }

    public void setErrorListener(MediaPlayer.MediaPlayerErrorListener listener) {
    }

    public void setMediaType(MediaPlayer.MediaType type) {
    }

    public void setDefaultDecoder(int decoder) {
    }

    public void setVideoSurface(Surface surface) {
    }

    public void setSurfaceChanged() {
    }

    public void releaseVideoSurface() {
    }

    /**
     * Ignores url and calls onPrepared synchronously, before returning. The Alibaba player first
     * loads the stream and reports through the buffering and error listeners, which this stub
     * never calls.
     */
    public void prepareAndPlay(String url) {
        playing = true;
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
    }

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public void destroy() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
