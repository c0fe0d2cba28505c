package com.elnerel.jinxiang.library.internal;

import android.view.View;

/**
 * Allows a Pull-to-Refresh view to set it's empty view.
 *  
 */
public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	/**
	 * A second setter next to setEmptyView, so the empty view can be set by another route.
	 */
	public void setEmptyViewInternal(View emptyView);
}
