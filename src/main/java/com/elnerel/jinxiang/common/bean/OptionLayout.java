/*
 * Serializable pair of an image resource id and a text label.
 */
package com.elnerel.jinxiang.common.bean;

import java.io.Serializable;

public class OptionLayout implements Serializable {

    /**
     * An Android resource id; it is 0 when never set.
     */
    private int imgResId;

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
