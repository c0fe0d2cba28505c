/*
 * Carries one detail entry of a sale story: a description, a product id held as a String and a
 * Cover image, each with a plain getter and setter and null until set.
 */
package com.elnerel.jinxiang.shesaid.bean;

import com.elnerel.jinxiang.common.bean.Cover;

public class StoryMallSaleDetail {

    String describe;
    String mallProductId;
    Cover image;

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getMallProductId() {
        return mallProductId;
    }

    public void setMallProductId(String mallProductId) {
        this.mallProductId = mallProductId;
    }

    public Cover getImage() {
        return image;
    }

    public void setImage(Cover image) {
        this.image = image;
    }
}
