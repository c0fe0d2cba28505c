/*
 * Callback interface with three no-argument choices: camera, local or cancel.
 */
package com.elnerel.jinxiang.common.listener;

public interface SelectPictureListener {
	void onCamera();
	
	void onLocal();
	
	void onCancel();
}
