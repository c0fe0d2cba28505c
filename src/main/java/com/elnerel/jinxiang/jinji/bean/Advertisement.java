/*
 * Serializable holder for one advertisement record, with a getter and setter per field and no
 * checks.
 */
package com.elnerel.jinxiang.jinji.bean;

import java.io.Serializable;

public class Advertisement implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Serializing this object succeeds only if the Cover held here is null or itself Serializable.
     */
    private com.elnerel.jinxiang.common.bean.Cover cover;

    public com.elnerel.jinxiang.common.bean.Cover getCover() {
        return cover;
    }

    public void setCover(com.elnerel.jinxiang.common.bean.Cover cover) {
        this.cover = cover;
    }
}
