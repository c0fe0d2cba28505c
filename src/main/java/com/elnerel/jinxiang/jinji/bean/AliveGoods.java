/*
 * Serializable holder that nests a user, a cover and a list of goods items. Setters store the
 * references they are given, lists included, without copying.
 */
package com.elnerel.jinxiang.jinji.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AliveGoods implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The only int field: it reads 0 when never set, while text counts such as likeCount read
     * null.
     */
    private int baseOnlineNumber;

    public int getBaseOnlineNumber() {
        return baseOnlineNumber;
    }

    public void setBaseOnlineNumber(int baseOnlineNumber) {
        this.baseOnlineNumber = baseOnlineNumber;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String streamName;

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    /**
     * Kept as text, so callers must parse it before any arithmetic.
     */
    private String likeCount;

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * The getter returns the stored list itself, so changes made through it change this object.
     * The field is null until set.
     */
    private ArrayList<com.elnerel.jinxiang.goodthings.bean.GoodsItem> liveProgramDetail;

    public ArrayList<com.elnerel.jinxiang.goodthings.bean.GoodsItem> getLiveProgramDetail() {
        return liveProgramDetail;
    }

    public void setLiveProgramDetail(ArrayList<com.elnerel.jinxiang.goodthings.bean.GoodsItem> liveProgramDetail) {
        this.liveProgramDetail = liveProgramDetail;
    }

    private com.elnerel.jinxiang.jinji.bean.CrmUser crmUser;

    public com.elnerel.jinxiang.jinji.bean.CrmUser getCrmUser() {
        return crmUser;
    }

    public void setCrmUser(com.elnerel.jinxiang.jinji.bean.CrmUser crmUser) {
        this.crmUser = crmUser;
    }

    /**
     * Serialization needs this Cover, the CrmUser and each GoodsItem in the list to be
     * Serializable or null.
     */
    private com.elnerel.jinxiang.common.bean.Cover cover;

    public com.elnerel.jinxiang.common.bean.Cover getCover() {
        return cover;
    }

    public void setCover(com.elnerel.jinxiang.common.bean.Cover cover) {
        this.cover = cover;
    }
}
