/*
 * Plays vertical slide animations on a view, each lasting 1500 ms, with offsets in pixels relative
 * to the view's laid-out position.
 */
package com.elnerel.jinxiang.util;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class AnimUtil {
	public static void showFromBottom(View view, int screenHeight,
			int windowHeight) {
		// With screenHeight 1920 and windowHeight 600, for example, the view slides from 1920 px
		// down to 1320 px below its position.
		TranslateAnimation inFromBottom = new TranslateAnimation(0.0f, 0.0f,
				screenHeight, screenHeight - windowHeight);
		inFromBottom.setDuration(1500);
		view.startAnimation(inFromBottom);
	}

	public static void showFromTop(View view, int windowHeight) {
		TranslateAnimation outFromTop = new TranslateAnimation(0.0f, 0.0f,
				0.0f, windowHeight);
		outFromTop.setDuration(1500);
		// Only this animation keeps the view at its end offset after it finishes; the others snap
		// back.
		outFromTop.setFillAfter(true);
		view.startAnimation(outFromTop);
	}

	public static void hideToBottom(View view, int screenHeight) {
		TranslateAnimation outFromBottom = new TranslateAnimation(0.0f, 0.0f,
				screenHeight - view.getHeight(), screenHeight);
		outFromBottom.setDuration(1500);
		view.startAnimation(outFromBottom);
	}

	public static void hideToTop(View view) {
		TranslateAnimation outFromBottom = new TranslateAnimation(0.0f, 0.0f,
				0f, -view.getHeight());
		outFromBottom.setDuration(1500);
		view.startAnimation(outFromBottom);
	}
}
