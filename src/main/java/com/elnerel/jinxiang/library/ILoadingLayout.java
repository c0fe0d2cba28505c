/*
 * Declares the setters a pull-to-refresh loading layout exposes, so callers can change the label
 * text for each pull state, its typeface and its loading drawable.
 */
package com.elnerel.jinxiang.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 刷新布局接口实现
 *  
 */
public interface ILoadingLayout {

    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setTextTypeface(Typeface tf);

    public void setLastUpdatedLabel(CharSequence label);

    public void setLoadingDrawable(Drawable drawable);

}
