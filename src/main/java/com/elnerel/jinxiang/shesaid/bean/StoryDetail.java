/*
 * Holds a story's title, description and ordered detail pages; ImageAdapter builds a title page
 * from name and describe, then one page per entry in details.
 */
package com.elnerel.jinxiang.shesaid.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class StoryDetail implements Serializable {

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

    private String describe;

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * details must be non-null before ImageAdapter uses it, since the page count reads its size;
     * the list's order is the page order.
     */
    private ArrayList<StoryMallSaleDetail> details;

    public ArrayList<StoryMallSaleDetail> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<StoryMallSaleDetail> details) {
        this.details = details;
    }
}
