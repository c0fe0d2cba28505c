/*
 * Serializable brand entry with an id, a name, a namePinyin string, a description and two Covers,
 * logo and image, each null until set.
 */
package com.elnerel.jinxiang.goodthings.brand.bean;

import java.io.Serializable;

public class BrandItem implements Serializable {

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
     * namePinyin is set on its own; nothing here derives it from name or keeps the two in step.
     */
    private String namePinyin;

    public String getNamePinyin() {
        return namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    private String describe;

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    private com.elnerel.jinxiang.common.bean.Cover logo;

    public com.elnerel.jinxiang.common.bean.Cover getLogo() {
        return logo;
    }

    public void setLogo(com.elnerel.jinxiang.common.bean.Cover logo) {
        this.logo = logo;
    }

    /**
     * logo and image are separate Covers; both must be serializable or null for this entry to
     * serialise.
     */
    private com.elnerel.jinxiang.common.bean.Cover image;

    public com.elnerel.jinxiang.common.bean.Cover getImage() {
        return image;
    }

    public void setImage(com.elnerel.jinxiang.common.bean.Cover image) {
        this.image = image;
    }
}
