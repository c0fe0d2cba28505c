/* Stand-in for the marketing SDK's share content. */
package com.lorvirex.share.domain;

public class ShareContent {
    private String imagePath;
    private String title;
    private String text;
    private String url;

    public String getImagePath() {
        return imagePath;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
