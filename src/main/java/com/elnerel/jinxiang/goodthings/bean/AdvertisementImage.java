/*
 * Serializable record of an id, a url string and a Cover, each stored and returned as given.
 */
package com.elnerel.jinxiang.goodthings.bean;

import java.io.Serializable;

public class AdvertisementImage implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The url and the Cover are set independently; nothing here keeps them consistent.
     */
    private com.elnerel.jinxiang.common.bean.Cover cover;

    public com.elnerel.jinxiang.common.bean.Cover getCover() {
        return cover;
    }

    public void setCover(com.elnerel.jinxiang.common.bean.Cover cover) {
        this.cover = cover;
    }
}
