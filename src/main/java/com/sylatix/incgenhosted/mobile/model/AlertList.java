/*
 * Wraps a page of alerts read from the JSON array under "data".
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlertList extends PagedResponse<Alert>
{
    @SerializedName(value = "data")
    @Expose
    private List<Alert> alerts = new ArrayList<>();

    public AlertList()
    {
    }

    /**
     * The list is copied, so later edits to copyFrom don't reach this one; a null copyFrom throws
     * NullPointerException. Three alerts give a total count of 3.
     */
    public AlertList(List<Alert> copyFrom)
    {
        this.alerts = new ArrayList<>(copyFrom);
        clearHasMore();
        setTotalCount(alerts.size());
    }

    @Override
    public final List<Alert> getItems()
    {
        return alerts != null ? alerts : Collections.<Alert>emptyList();
    }
}
