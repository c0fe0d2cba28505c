package com.elnerel.jinxiang.shesaid.bean;

import com.elnerel.jinxiang.common.bean._meta;

import java.util.ArrayList;

/**
 * Same shape as Goods, but the list is held in storyItems, not items. All fields stay null until
 * set.
 */
public class StoryData {

    _meta meta;
    ArrayList<StoryItem> storyItems;

    public ArrayList<StoryItem> getStoryItems() {
        return storyItems;
    }

    public void setStoryItems(ArrayList<StoryItem> storyItems) {
        this.storyItems = storyItems;
    }

    public _meta getMeta() {
        return meta;
    }

    public void setMeta(_meta meta) {
        this.meta = meta;
    }


}
