/*
 * Serializable paging details of a list reply: total items, page count, current page and page
 * size, all ints that default to 0.
 */
package com.elnerel.jinxiang.common.bean;

import java.io.Serializable;

public class _meta implements Serializable {

    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * With totalCount 45 and perPage 20, a pageCount of 3 fits; this class neither computes nor
     * checks it.
     */
    private int pageCount;

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    private int currentPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    private int perPage;

    public int getPerPage() {
        return perPage;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }
}
