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
}
