/*
 * Callback interface that passes on the letter string currently being touched.
 */
package com.elnerel.jinxiang.common.listener;

public interface OnLetterTouchListener {
	public void onLetterTouching(String letter);
}
