/*
 * Serializable block of a product description: a type key, text and a cover.
 */
package com.elnerel.jinxiang.common.bean;

import java.io.Serializable;

public class MallProductDescribe implements Serializable {

    /**
     * A key naming the kind of block. Its values are not listed here, so readers compare it as
     * received.
     */
    private String mallProductDescribeTypeKey;

    public String getMallProductDescribeTypeKey() {
        return mallProductDescribeTypeKey;
    }

    public void setMallProductDescribeTypeKey(String mallProductDescribeTypeKey) {
        this.mallProductDescribeTypeKey = mallProductDescribeTypeKey;
    }

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    private com.elnerel.jinxiang.common.bean.Cover cover;

    public com.elnerel.jinxiang.common.bean.Cover getCover() {
        return cover;
    }

    public void setCover(com.elnerel.jinxiang.common.bean.Cover cover) {
        this.cover = cover;
    }
}
