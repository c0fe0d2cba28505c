package com.elnerel.jinxiang.common.view.pullrefreshview.internal;

import android.view.View;

/**
 * Gives access to both the public and the internal empty-view setter of a list implementation.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Sets the empty view.
     *
     * @param newEmptyView - New Empty View to set.
     */
    public void setEmptyView(View newEmptyView);

    /**
     * Sets the empty view internally.
     *
     * @param newEmptyView - New Empty View to set.
     */
    public void setEmptyViewInternal(View newEmptyView);

}
