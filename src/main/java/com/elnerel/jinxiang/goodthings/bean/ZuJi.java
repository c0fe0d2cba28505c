/*
 * Serializable record of an id, a name, an image URL and a price, all strings stored and returned
 * as given.
 */
package com.elnerel.jinxiang.goodthings.bean;

import java.io.Serializable;

public class ZuJi implements Serializable {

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

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The price is text, never parsed here; it stays null until setPrice runs.
     */
    private String price;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
