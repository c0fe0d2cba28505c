/*
 * Carries a WeChat user profile as plain fields with getters and setters and no logic; every field
 * except sex starts null, and being Serializable the object can travel whole in an Intent or a
 * Bundle.
 */
package com.elnerel.jinxiang.login.bean;

import java.io.Serializable;

public class WeChatUserInfo implements Serializable {

    private String openid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * sex is the only primitive field, so it reads 0 when never set, and an unset value cannot be
     * told apart from a real 0 code.
     */
    private int sex;

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    private String province;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    private String country;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    private String headimgurl;

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    /**
     * The setter stores the array it is given as is, so the caller and this bean share the same
     * array instance.
     */
    private org.json.JSONArray privilege;

    public org.json.JSONArray getPrivilege() {
        return privilege;
    }

    public void setPrivilege(org.json.JSONArray privilege) {
        this.privilege = privilege;
    }

    /**
     * WeChatAuthorize also has a unionid; the two objects are filled separately and nothing here
     * ties them together.
     */
    private String unionid;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
