/*
 * Serializable holder for a user's id, name and avatar. It serializes fully because Avatar is
 * Serializable and holds only strings.
 */
package com.elnerel.jinxiang.jinji.bean;

import java.io.Serializable;

public class CrmUser implements Serializable {

    private com.elnerel.jinxiang.jinji.bean.Avatar avatar;

    public com.elnerel.jinxiang.jinji.bean.Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(com.elnerel.jinxiang.jinji.bean.Avatar avatar) {
        this.avatar = avatar;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
