/*
 * Holds one article's data with a getter and setter per field and no logic. The story list adapter
 * reads its cover, video, name, display date, external URL and id to draw an article row and open
 * it. Being Serializable, it can be carried whole in an Intent or a Bundle.
 */
package com.elnerel.jinxiang.shesaid.bean;

import com.elnerel.jinxiang.common.bean.Cover;
import java.io.Serializable;

public class Article implements Serializable {

    /**
     * When externalUrl is empty, the list builds the article's web page URL from this id.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String baseUserId;

    public String getBaseUserId() {
        return baseUserId;
    }

    public void setBaseUserId(String baseUserId) {
        this.baseUserId = baseUserId;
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
     * A non-empty value here is opened directly in the web view and takes precedence over the
     * id-based URL; null and "" both count as empty.
     */
    private String externalUrl;

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    /**
     * The date is shown exactly as stored; a null or empty value shows as blank text in the list.
     */
    private String displayDate;

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    /**
     * The counts are ints here but strings in Story, so an unset count reads 0 and cannot be told
     * apart from a real zero.
     */
    private int likeCount;

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    private int readCount;

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    /**
     * A null cover makes the list cancel any pending load and show the loading placeholder
     * instead.
     */
    private com.elnerel.jinxiang.common.bean.Cover cover;

    public com.elnerel.jinxiang.common.bean.Cover getCover() {
        return cover;
    }

    public void setCover(com.elnerel.jinxiang.common.bean.Cover cover) {
        this.cover = cover;
    }

    /**
     * The video uses the same Cover type as the image. When it is non-null, the list shows a play
     * button that passes its absolute media URL to the play listener; when it is null, the button
     * is hidden.
     */
    private com.elnerel.jinxiang.common.bean.Cover video;

    public com.elnerel.jinxiang.common.bean.Cover getVideo() {
        return video;
    }

    public void setVideo(com.elnerel.jinxiang.common.bean.Cover video) {
        this.video = video;
    }

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    private String displayOrder;

    public String getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    private String baseWeatherKey;

    public String getBaseWeatherKey() {
        return baseWeatherKey;
    }

    public void setBaseWeatherKey(String baseWeatherKey) {
        this.baseWeatherKey = baseWeatherKey;
    }

    /**
     * Both timestamps are strings, so any ordering or range check needs parsing first.
     */
    private String startTimestamp;

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    private String endTimestamp;

    public String getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    /**
     * status and statusMessage are set independently, and nothing keeps the message in step with
     * the code.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private String statusMessage;

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
