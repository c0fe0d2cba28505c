/*
 * Holds a story's list data with plain accessors and no logic; every field is an object reference
 * and starts null. For a type 0 row, the story list adapter reads the display date, the name, the
 * read count and the cover, turning null or empty text into blanks.
 */
package com.elnerel.jinxiang.shesaid.bean;

import com.elnerel.jinxiang.jinji.bean.CrmUser;
import java.io.Serializable;

public class Story implements Serializable {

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

    private String displayDate;

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    /**
     * The counts are strings here, unlike the ints in Article, so a missing count is null rather
     * than 0. The list appends the 人阅读 suffix only when readCount is non-empty: "3232" becomes
     * 3232人阅读, while null shows nothing.
     */
    private String likeCount;

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    private String readCount;

    public String getReadCount() {
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    /**
     * This type is a string and is separate from the int type on StoryItem, which picks the list
     * layout.
     */
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String canComment;

    public String getCanComment() {
        return canComment;
    }

    public void setCanComment(String canComment) {
        this.canComment = canComment;
    }

    private String baseWeather;

    public String getBaseWeather() {
        return baseWeather;
    }

    public void setBaseWeather(String baseWeather) {
        this.baseWeather = baseWeather;
    }

    /**
     * A null cover makes the list cancel any pending image load and show the loading placeholder.
     */
    private com.elnerel.jinxiang.common.bean.Cover cover;

    public com.elnerel.jinxiang.common.bean.Cover getCover() {
        return cover;
    }

    public void setCover(com.elnerel.jinxiang.common.bean.Cover cover) {
        this.cover = cover;
    }

    private com.elnerel.jinxiang.jinji.bean.CrmUser crmUser;

    public com.elnerel.jinxiang.jinji.bean.CrmUser getCrmUser() {
        return crmUser;
    }

    public void setCrmUser(com.elnerel.jinxiang.jinji.bean.CrmUser crmUser) {
        this.crmUser = crmUser;
    }
}
