/*
 * Base for one page of a paged JSON list. Gson fills hasMore and totalCount, and each subclass
 * supplies its items from its own field.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sylatix.incmobile.common.cache.model.Page;

import java.util.List;

public abstract class PagedResponse<T> implements Page<T> {

    @Expose
    @SerializedName("hasMore")
    private boolean hasMore;

    @Expose
    @SerializedName("totalCount")
    private int totalCount;

    @Override
    public abstract List<T> getItems();

    @Override
    public final boolean hasMore() {
        return hasMore;
    }

    @Override
    public final int getTotalCount() {
        return totalCount;
    }

    @Override
    public final int getSize() {
        // Null items count as 0, so a page with no item list still reports size 0.
        return getItems() != null ? getItems().size() : 0;
    }

    /**
     * Protected hooks that let subclasses mark the page as the last one or override the total read
     * from JSON.
     */
    protected final void clearHasMore() {
        hasMore = false;
    }

    protected final void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
    }
}
