/*
 * Serializable tag with an id, a display order and a name, all held as strings.
 */
package com.elnerel.jinxiang.blueboxhome.bean;

import java.io.Serializable;

public class UserTag implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Held as text, not a number, so any numeric ordering must parse it first.
     */
    private String displayOrder;

    public String getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
