/*
 * Serializable category record with an id, a name and a Cover; CateGroyAdapter shows its name.
 */
package com.elnerel.jinxiang.goodthings.bean;

import java.io.Serializable;

public class CateGroyBean implements Serializable {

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

    /**
     * Serialising succeeds only if this Cover is serializable or null; it stays null until
     * setCover runs.
     */
    private com.elnerel.jinxiang.common.bean.Cover cover;

    public com.elnerel.jinxiang.common.bean.Cover getCover() {
        return cover;
    }

    public void setCover(com.elnerel.jinxiang.common.bean.Cover cover) {
        this.cover = cover;
    }
}
