/*
 * Serializable pair of an invite code and its cover image, both set through setters.
 */
package com.elnerel.jinxiang.common.bean;

import java.io.Serializable;

public class Invite implements Serializable {

    private String inviteCode;

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    /**
     * Null until set, so readers must check it before using its address.
     */
    private com.elnerel.jinxiang.common.bean.Cover cover;

    public com.elnerel.jinxiang.common.bean.Cover getCover() {
        return cover;
    }

    public void setCover(com.elnerel.jinxiang.common.bean.Cover cover) {
        this.cover = cover;
    }
}
