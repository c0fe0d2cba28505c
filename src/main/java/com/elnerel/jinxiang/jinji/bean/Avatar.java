/*
 * Serializable holder for one media file's URL, size and type, all kept as strings.
 */
package com.elnerel.jinxiang.jinji.bean;

import java.io.Serializable;

public class Avatar implements Serializable {

    private String absoluteMediaUrl;

    public String getAbsoluteMediaUrl() {
        return absoluteMediaUrl;
    }

    public void setAbsoluteMediaUrl(String absoluteMediaUrl) {
        this.absoluteMediaUrl = absoluteMediaUrl;
    }

    /**
     * Height and width are text, not numbers, so any layout using them must parse them and cope
     * with null or non-numeric values.
     */
    private String mediaHeight;

    public String getMediaHeight() {
        return mediaHeight;
    }

    public void setMediaHeight(String mediaHeight) {
        this.mediaHeight = mediaHeight;
    }

    private String mediaWidth;

    public String getMediaWidth() {
        return mediaWidth;
    }

    public void setMediaWidth(String mediaWidth) {
        this.mediaWidth = mediaWidth;
    }

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
