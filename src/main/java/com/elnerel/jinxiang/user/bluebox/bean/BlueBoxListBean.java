package com.elnerel.jinxiang.user.bluebox.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BlueBoxListBean implements Serializable {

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

    private String mallBlueBoxHeaderStatusKey;

    public String getMallBlueBoxHeaderStatusKey() {
        return mallBlueBoxHeaderStatusKey;
    }

    public void setMallBlueBoxHeaderStatusKey(String mallBlueBoxHeaderStatusKey) {
        this.mallBlueBoxHeaderStatusKey = mallBlueBoxHeaderStatusKey;
    }

    private int stylistChoosedQuantity;

    public int getStylistChoosedQuantity() {
        return stylistChoosedQuantity;
    }

    public void setStylistChoosedQuantity(int stylistChoosedQuantity) {
        this.stylistChoosedQuantity = stylistChoosedQuantity;
    }

    private int userChoosedQuantity;

    public int getUserChoosedQuantity() {
        return userChoosedQuantity;
    }

    public void setUserChoosedQuantity(int userChoosedQuantity) {
        this.userChoosedQuantity = userChoosedQuantity;
    }
}
