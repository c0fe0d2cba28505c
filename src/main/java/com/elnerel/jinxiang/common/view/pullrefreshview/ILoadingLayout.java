package com.elnerel.jinxiang.common.view.pullrefreshview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Setters for a pull-to-refresh loading header: one label for each state (pulling, release tip,
 * refreshing), the last-update text, the loading image and the typeface for all of its text.
 */
public interface ILoadingLayout {

    /**
     * Set the last update label.
     *
     * @param label - Label to set
     */
    public void setLastUpdatedLabel(CharSequence label);

    /**
     * Set the Drawable to be used for the Loading Layout.
     *
     * @param imageDrawable - Drawable to display.
     */
    public void setLoadingDrawable(Drawable imageDrawable);

    /**
     * Set the text to be displayed when the header is pulled down.
     *
     * @param pullLabel - CharSequence to display.
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * Set the text to be displayed when refreshing.
     *
     * @param refreshingLabel - CharSequence to display when the Widget is currently
     *                        refreshing.
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Set the text to be displayed as a tip for the user, when the Widget is
     * being pulled.
     *
     * @param releaseLabel - CharSequence to display.
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * Set the typeface which will be used to draw all of the text in this
     * Widget.
     *
     * @param tf - Typeface to use.
     */
    public void setTextTypeface(Typeface tf);

}
