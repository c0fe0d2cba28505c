/*
 * Callback interface receiving the new and previous scroll x and y positions.
 */
package com.elnerel.jinxiang.common.listener;

public interface OnScrollChangeListener {
	void onScrollChanged(int newX, int newY, int oldX, int oldY);
}
