/*
 * Serializable advertisement record holding an id, a name, a header template key and a list of
 * AdvertisementImage entries; each setter stores the reference it is given and each getter returns
 * it, null until set.
 */
package com.elnerel.jinxiang.goodthings.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AdvertisementBean implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String advertisementHeaderTemplatekey;

    public String getAdvertisementHeaderTemplatekey() {
        return advertisementHeaderTemplatekey;
    }

    public void setAdvertisementHeaderTemplatekey(String advertisementHeaderTemplatekey) {
        this.advertisementHeaderTemplatekey = advertisementHeaderTemplatekey;
    }

    /**
     * The setter keeps the caller's list itself, so later changes to that list show through the
     * getter; serialising succeeds only if every entry's Cover is serializable or null.
     */
    private ArrayList<com.elnerel.jinxiang.goodthings.bean.AdvertisementImage> advertisementImages;

    public ArrayList<com.elnerel.jinxiang.goodthings.bean.AdvertisementImage> getAdvertisementImages() {
        return advertisementImages;
    }

    public void setAdvertisementImages(ArrayList<com.elnerel.jinxiang.goodthings.bean.AdvertisementImage> advertisementImages) {
        this.advertisementImages = advertisementImages;
    }
}
