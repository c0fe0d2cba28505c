/*
 * Serializable brand record with an id, a name and a logo Cover; GoodThings holds one under brand.
 */
package com.elnerel.jinxiang.goodthings.bean;

import java.io.Serializable;

public class ModuleProductBrand implements Serializable {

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
     * Serialising requires the logo Cover to be serializable or null.
     */
    private com.elnerel.jinxiang.common.bean.Cover logo;

    public com.elnerel.jinxiang.common.bean.Cover getLogo() {
        return logo;
    }

    public void setLogo(com.elnerel.jinxiang.common.bean.Cover logo) {
        this.logo = logo;
    }
}
