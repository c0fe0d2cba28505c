/*
 * One of the user's blue boxes as read by BlueBoxListJosnAnaly: id, name, status text and key, the
 * two chosen counts, and its detail lines. BlueBoxListAdp shows the name, status and counts.
 * BlueBoxDitalAdp takes the detail lines as its items and the user count for its slots.
 */
package com.elnerel.jinxiang.user.bluebox.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BlueBoxListBean implements Serializable {

    /**
     * Never null when built by BlueBoxListJosnAnaly, because a missing array becomes an empty
     * list.
     */
    private ArrayList<com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail> mallBlueBoxDetail;

    public ArrayList<com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail> getMallBlueBoxDetail() {
        return mallBlueBoxDetail;
    }

    public void setMallBlueBoxDetail(ArrayList<com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail> mallBlueBoxDetail) {
        this.mallBlueBoxDetail = mallBlueBoxDetail;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Read with getString, so a box without this key makes the whole list fail to parse, while the
     * status text beside it is optional.
     */
    private String mallBlueBoxHeaderStatusKey;

    public String getMallBlueBoxHeaderStatusKey() {
        return mallBlueBoxHeaderStatusKey;
    }

    public void setMallBlueBoxHeaderStatusKey(String mallBlueBoxHeaderStatusKey) {
        this.mallBlueBoxHeaderStatusKey = mallBlueBoxHeaderStatusKey;
    }

    /**
     * Set through optString, so an absent count is "" rather than null or zero; a reader can't
     * assume it is numeric.
     */
    private String stylistChoosedQuantity;

    public String getStylistChoosedQuantity() {
        return stylistChoosedQuantity;
    }

    public void setStylistChoosedQuantity(String stylistChoosedQuantity) {
        this.stylistChoosedQuantity = stylistChoosedQuantity;
    }

    /**
     * Same rule as the stylist count: "" when absent, and never converted to a number here.
     */
    private String userChoosedQuantity;

    public String getUserChoosedQuantity() {
        return userChoosedQuantity;
    }

    public void setUserChoosedQuantity(String userChoosedQuantity) {
        this.userChoosedQuantity = userChoosedQuantity;
    }

    /**
     * "" when the JSON has no name.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String mallBlueBoxHeaderStatus;

    public String getMallBlueBoxHeaderStatus() {
        return mallBlueBoxHeaderStatus;
    }

    public void setMallBlueBoxHeaderStatus(String mallBlueBoxHeaderStatus) {
        this.mallBlueBoxHeaderStatus = mallBlueBoxHeaderStatus;
    }
}
