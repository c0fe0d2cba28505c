package com.elnerel.jinxiang.user.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectGood implements Serializable {

    private String isSelect;

    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }
}
