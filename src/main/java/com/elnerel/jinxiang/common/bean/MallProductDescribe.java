package com.elnerel.jinxiang.common.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MallProductDescribe implements Serializable {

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

    private String cover;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
