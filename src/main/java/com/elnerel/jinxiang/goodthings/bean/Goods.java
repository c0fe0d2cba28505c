package com.elnerel.jinxiang.bean;

import java.util.ArrayList;

/**
 * List wrapper of items with _meta and _links. Nothing is initialised, so getItems returns null
 * until setItems runs.
 */
public class Good {

    _meta meta;
    _links links;
    ArrayList<GoodItem> items;

    public _meta getMeta() {
        return meta;
    }

    public void setMeta(_meta meta) {
        this.meta = meta;
    }

    public _links getLinks() {
        return links;
    }

    public void setLinks(_links links) {
        this.links = links;
    }

    public ArrayList<GoodItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<GoodItem> items) {
        this.items = items;
    }
}
