/*
 * An immutable share payload: the constructor sets the four values once, and afterwards they are
 * only read.
 */
package com.elnerel.jinxiang.common.bean;

import java.io.Serializable;

/**
 * What a share sends: title, description, the local thumbnail path and the page link.
 */
public class ShareObj implements Serializable {
    private final String title;
    private final String describe;
    /**
     * SinaShareAty loads the message's image from this path and takes its text from the title.
     */
    private final String picPath;
    private final String url;

    public ShareObj(String title, String describe, String picPath, String url) {
        this.title = title;
        this.describe = describe;
        this.picPath = picPath;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getUrl() {
        return url;
    }
}
