/*
 * Holds an OAuth token grant as plain strings with getters and setters; nothing is validated or
 * converted.
 */
package com.elnerel.jinxiang.login.bean;

import java.io.Serializable;

public class WeChatAuthorize implements Serializable {

    private String access_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    /**
     * expires_in is a lifetime held as text, not an absolute time, so it must be parsed and added
     * to the moment of receipt before any expiry can be computed.
     */
    private String expires_in;

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    /**
     * The refresh and access tokens are set independently, and nothing here keeps them paired.
     */
    private String refresh_token;

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    private String openid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    private String scope;

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    private String unionid;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
