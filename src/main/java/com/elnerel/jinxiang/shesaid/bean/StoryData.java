package com.elnerel.jinxiang.bean;

import java.util.ArrayList;

/**
 * Same shape as Good, but the list is held in homeItems, not items. All fields stay null until
 * set.
 */
public class HomeData {

    _meta meta;
    _links links;
    ArrayList<HomeItem> homeItems;

    public ArrayList<HomeItem> getHomeItems() {
        return homeItems;
    }

    public void setHomeItems(ArrayList<HomeItem> homeItems) {
        this.homeItems = homeItems;
    }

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

}
