/*
 * Callback contract for a swipeable list: receivers hear when an item starts opening or closing,
 * moves, opens, closes or is clicked on its front or back view, about dismissals, reaching either
 * end of the list, and choice-mode changes.
 */
package com.elnerel.jinxiang.common.view.swipelistview;

public interface SwipeListViewListener {
	void onOpened(int position, boolean toRight);
	void onClosed(int position, boolean fromRight);
	void onListChanged();
	void onMove(int position, float x);
	void onStartOpen(int position, int action, boolean right);
	void onStartClose(int position, boolean right);
	void onClickFrontView(int position);
	void onClickBackView(int position);
	void onDismiss(int[] reverseSortedPositions);
	void onFirstListItem();
	void onLastListItem();
	void onChoiceStarted();
	void onChoiceEnded();
	void onChoiceChanged(int position, boolean selected);

    // 滑动模式改变时回调
    int onChangeSwipeMode(int swipeMode);
}
