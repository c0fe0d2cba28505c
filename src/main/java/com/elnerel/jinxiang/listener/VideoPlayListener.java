/*
 * Callback that receives a video URL when playback is requested.
 */
package com.elnerel.jinxiang.listener;

public interface VideoPlayListener {
	public void videoPlay(String videoUrl);
}
