/*
 * Serializable name and value pair for one product attribute, both kept as free text.
 */
package com.elnerel.jinxiang.common.bean;

import java.io.Serializable;

public class MallProductAttribute implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
