/*
 * Wraps a page of VirtualCards read from the JSON array under "data"; getItems returns an empty
 * list in place of a null field, so callers never get null.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardList extends PagedResponse<VirtualCard>
{
    @SerializedName(value = "data")
    @Expose
    private List<VirtualCard> cards = new ArrayList<>();

    @Override
    public final List<VirtualCard> getItems()
    {
        return cards != null ? cards : Collections.<VirtualCard>emptyList();
    }
}
