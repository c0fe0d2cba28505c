/*
 * Serializable holder for one comment: its id, text, author, like count, whether the current user
 * liked it and how many sub-comments it has, all with plain getters and setters.
 */
package com.elnerel.jinxiang.common.bean;

import java.io.Serializable;

public class CommentDetails implements Serializable {

    /**
     * Counts are held as strings here, so any arithmetic on them must parse them first.
     */
    private String likeCount;

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    private String comment;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The comment's author record; null until set.
     */
    private com.elnerel.jinxiang.jinji.bean.CrmUser crmUser;

    public com.elnerel.jinxiang.jinji.bean.CrmUser getCrmUser() {
        return crmUser;
    }

    public void setCrmUser(com.elnerel.jinxiang.jinji.bean.CrmUser crmUser) {
        this.crmUser = crmUser;
    }

    /**
     * A string, not a boolean; the shown code does not fix which values mean yes.
     */
    private String isCurrentUserLike;

    public String getIsCurrentUserLike() {
        return isCurrentUserLike;
    }

    public void setIsCurrentUserLike(String isCurrentUserLike) {
        this.isCurrentUserLike = isCurrentUserLike;
    }

    /**
     * Also text, like likeCount.
     */
    private String subCommentCount;

    public String getSubCommentCount() {
        return subCommentCount;
    }

    public void setSubCommentCount(String subCommentCount) {
        this.subCommentCount = subCommentCount;
    }
}
