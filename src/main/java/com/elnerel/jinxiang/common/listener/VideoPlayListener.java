/*
 * Callback interface that receives a URL string to play as video.
 */
package com.elnerel.jinxiang.common.listener;

public interface VideoPlayListener {
	void videoPlay(String url);
}
