/*
 * Serializable product tag with an id, a name and an icon.
 */
package com.elnerel.jinxiang.common.bean;

import java.io.Serializable;

public class MallProductTag implements Serializable {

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
     * The icon is a Cover, so it can also be put into a Parcel on its own.
     */
    private com.elnerel.jinxiang.common.bean.Cover icon;

    public com.elnerel.jinxiang.common.bean.Cover getIcon() {
        return icon;
    }

    public void setIcon(com.elnerel.jinxiang.common.bean.Cover icon) {
        this.icon = icon;
    }
}
