/*
 * Wraps one entry of the story list. type picks the row layout, 0 reading story and 1 reading
 * article, so the object that matches the type must be set, or binding the row fails.
 */
package com.elnerel.jinxiang.shesaid.bean;

import java.io.Serializable;

public class StoryItem implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String referenceId;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    private String referenceTable;

    public String getReferenceTable() {
        return referenceTable;
    }

    public void setReferenceTable(String referenceTable) {
        this.referenceTable = referenceTable;
    }

    private com.elnerel.jinxiang.shesaid.bean.Story story;

    public com.elnerel.jinxiang.shesaid.bean.Story getStory() {
        return story;
    }

    public void setStory(com.elnerel.jinxiang.shesaid.bean.Story story) {
        this.story = story;
    }

    /**
     * type is an int that defaults to 0, so an item never given a type is drawn as a story row.
     * Only 0 and 1 fit the list's two view types.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only type 1 rows read this, and they bind the article directly, so it must be non-null for
     * those items.
     */
    private Article article;

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }
}
