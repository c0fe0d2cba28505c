/*
 * Callback interface with five no-argument methods: three share targets, plus show and dismiss.
 */
package com.elnerel.jinxiang.common.listener;

public interface OnShareListener {
	void onSinaWeiBo();
	
	void onWeChatFriend();
	
	void onWeChatTimeLine();
	
	void onShareShow();
	
	void onDismiss();
}
