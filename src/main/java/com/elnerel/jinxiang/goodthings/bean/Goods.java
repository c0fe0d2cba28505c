package com.elnerel.jinxiang.goodthings.bean;

import com.elnerel.jinxiang.common.bean._meta;

import java.util.ArrayList;

/**
 * List wrapper of items with _meta and the scheme of the list. Nothing is initialised, so getItems returns null
 * until setItems runs.
 */
public class Goods {

    _meta meta;
    ArrayList<GoodsItem> items;

    public _meta getMeta() {
        return meta;
    }

    public void setMeta(_meta meta) {
        this.meta = meta;
    }


    public ArrayList<GoodsItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<GoodsItem> items) {
        this.items = items;
    }

    private String scheme;

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
