/*
 * Serializable record holding an id, a reference table and reference id pair, and three optional
 * parts: a ModuleProduct under popular, a MallProductTag under tag and a ModuleProductBrand under
 * brand.
 */
package com.elnerel.jinxiang.goodthings.bean;

import java.io.Serializable;

public class GoodThings implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Both reference fields are plain strings; nothing here checks that they point at anything.
     */
    private String referenceTable;

    public String getReferenceTable() {
        return referenceTable;
    }

    public void setReferenceTable(String referenceTable) {
        this.referenceTable = referenceTable;
    }

    private String referenceId;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    /**
     * Each part stays null until its setter runs, and any mix of them may be set, so readers must
     * check before use.
     */
    private com.elnerel.jinxiang.goodthings.bean.ModuleProduct popular;

    public com.elnerel.jinxiang.goodthings.bean.ModuleProduct getPopular() {
        return popular;
    }

    public void setPopular(com.elnerel.jinxiang.goodthings.bean.ModuleProduct popular) {
        this.popular = popular;
    }

    /**
     * Serialising requires this tag to be serializable or null.
     */
    private com.elnerel.jinxiang.common.bean.MallProductTag tag;

    public com.elnerel.jinxiang.common.bean.MallProductTag getTag() {
        return tag;
    }

    public void setTag(com.elnerel.jinxiang.common.bean.MallProductTag tag) {
        this.tag = tag;
    }

    private com.elnerel.jinxiang.goodthings.bean.ModuleProductBrand brand;

    public com.elnerel.jinxiang.goodthings.bean.ModuleProductBrand getBrand() {
        return brand;
    }

    public void setBrand(com.elnerel.jinxiang.goodthings.bean.ModuleProductBrand brand) {
        this.brand = brand;
    }
}
