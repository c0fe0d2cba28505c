/*
 * Holds a signed-in user's account record with a getter and setter per field and no logic of its
 * own; every field is a String, starts null, and is never checked or converted. Because it is
 * Serializable, it can be put whole into an Intent extra or a Bundle. No serialVersionUID is
 * declared, so the runtime derives one from the class shape, and adding, removing or retyping a
 * field makes copies serialized before the change unreadable.
 */
package com.elnerel.jinxiang.login.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * The token is kept as an opaque string; nothing here checks whether it is set or still valid.
     */
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String params;

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * The birthday is stored as text in whatever format it was set with, and no date parsing
     * happens here.
     */
    private String birthday;

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Width and height are held as text, not numbers, so a caller must parse them, and handle null
     * or non-numeric values, before sizing anything with them.
     */
    private String avatar_width;

    public String getAvatar_width() {
        return avatar_width;
    }

    public void setAvatar_width(String avatar_width) {
        this.avatar_width = avatar_width;
    }

    private String avatar_height;

    public String getAvatar_height() {
        return avatar_height;
    }

    public void setAvatar_height(String avatar_height) {
        this.avatar_height = avatar_height;
    }

    private String avatar_url;

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    private String baseGender;

    public String getBaseGender() {
        return baseGender;
    }

    public void setBaseGender(String baseGender) {
        this.baseGender = baseGender;
    }

    /**
     * The three counts below are strings too, so no arithmetic or comparison works on them without
     * parsing, and a count that was never set reads as null rather than zero.
     */
    private String omSaleOrderCount;

    public String getOmSaleOrderCount() {
        return omSaleOrderCount;
    }

    public void setOmSaleOrderCount(String omSaleOrderCount) {
        this.omSaleOrderCount = omSaleOrderCount;
    }

    private String crmCouponCount;

    public String getCrmCouponCount() {
        return crmCouponCount;
    }

    public void setCrmCouponCount(String crmCouponCount) {
        this.crmCouponCount = crmCouponCount;
    }

    private String crmUserLikeMallProductCount;

    public String getCrmUserLikeMallProductCount() {
        return crmUserLikeMallProductCount;
    }

    public void setCrmUserLikeMallProductCount(String crmUserLikeMallProductCount) {
        this.crmUserLikeMallProductCount = crmUserLikeMallProductCount;
    }

    /**
     * This is stored apart from mobile; the two are set and returned independently, with nothing
     * linking them.
     */
    private String bandMobile;

    public String getBandMobile() {
        return bandMobile;
    }

    public void setBandMobile(String bandMobile) {
        this.bandMobile = bandMobile;
    }

    private String wxOpenId;

    public String getWxOpenId() {
        return wxOpenId;
    }

    public void setWxOpenId(String wxOpenId) {
        this.wxOpenId = wxOpenId;
    }

    /**
     * This is held as a string, not a boolean, so any check against it is a string comparison, and
     * null must be handled as a case of its own.
     */
    private String liveSwitch;

    public String getLiveSwitch() {
        return liveSwitch;
    }

    public void setLiveSwitch(String liveSwitch) {
        this.liveSwitch = liveSwitch;
    }

    /**
     * Each status has its own key field, and the two are set independently; nothing here keeps a
     * status and its key consistent.
     */
    private String mallBlueBoxHeaderStatus;

    public String getMallBlueBoxHeaderStatus() {
        return mallBlueBoxHeaderStatus;
    }

    public void setMallBlueBoxHeaderStatus(String mallBlueBoxHeaderStatus) {
        this.mallBlueBoxHeaderStatus = mallBlueBoxHeaderStatus;
    }

    private String mallBlueBoxHeaderStatusKey;

    public String getMallBlueBoxHeaderStatusKey() {
        return mallBlueBoxHeaderStatusKey;
    }

    public void setMallBlueBoxHeaderStatusKey(String mallBlueBoxHeaderStatusKey) {
        this.mallBlueBoxHeaderStatusKey = mallBlueBoxHeaderStatusKey;
    }

    private String blueBoxUserStatusKey;

    public String getBlueBoxUserStatusKey() {
        return blueBoxUserStatusKey;
    }

    public void setBlueBoxUserStatusKey(String blueBoxUserStatusKey) {
        this.blueBoxUserStatusKey = blueBoxUserStatusKey;
    }

    private String blueBoxUserStatus;

    public String getBlueBoxUserStatus() {
        return blueBoxUserStatus;
    }

    public void setBlueBoxUserStatus(String blueBoxUserStatus) {
        this.blueBoxUserStatus = blueBoxUserStatus;
    }

    private String invitCode;

    public String getInvitCode() {
        return invitCode;
    }

    public void setInvitCode(String invitCode) {
        this.invitCode = invitCode;
    }

    private String invitor;

    public String getInvitor() {
        return invitor;
    }

    public void setInvitor(String invitor) {
        this.invitor = invitor;
    }
}
