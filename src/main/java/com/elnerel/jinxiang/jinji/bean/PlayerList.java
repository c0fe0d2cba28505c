/*
 * Serializable holder for one stream record: counts and status as text, the posting user, a cover
 * and a goLive flag.
 */
package com.elnerel.jinxiang.jinji.bean;

import java.io.Serializable;

public class PlayerList implements Serializable {

    private String streamName;

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    /**
     * shareCount, viewCount, likeCount and onlineUserNum are all strings. They read null, not 0,
     * when unset and need parsing for arithmetic.
     */
    private String shareCount;

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    private String viewCount;

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * The status is raw text; no set of allowed values is enforced here.
     */
    private String liveProgramHeaderStatus;

    public String getLiveProgramHeaderStatus() {
        return liveProgramHeaderStatus;
    }

    public void setLiveProgramHeaderStatus(String liveProgramHeaderStatus) {
        this.liveProgramHeaderStatus = liveProgramHeaderStatus;
    }

    private String recordUrl;

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String likeCount;

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    private String onlineUserNum;

    public String getOnlineUserNum() {
        return onlineUserNum;
    }

    public void setOnlineUserNum(String onlineUserNum) {
        this.onlineUserNum = onlineUserNum;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Serialization needs this CrmUser and the Cover below to be Serializable or null. CrmUser is
     * Serializable, along with its Avatar.
     */
    private com.elnerel.jinxiang.jinji.bean.CrmUser crmUser;

    public com.elnerel.jinxiang.jinji.bean.CrmUser getCrmUser() {
        return crmUser;
    }

    public void setCrmUser(com.elnerel.jinxiang.jinji.bean.CrmUser crmUser) {
        this.crmUser = crmUser;
    }

    private com.elnerel.jinxiang.common.bean.Cover cover;

    public com.elnerel.jinxiang.common.bean.Cover getCover() {
        return cover;
    }

    public void setCover(com.elnerel.jinxiang.common.bean.Cover cover) {
        this.cover = cover;
    }

    /**
     * A primitive flag that reads false when never set. Its getter follows the isX form used for
     * booleans.
     */
    private boolean goLive;

    public boolean isGoLive() {
        return goLive;
    }

    public void setGoLive(boolean goLive) {
        this.goLive = goLive;
    }
}
