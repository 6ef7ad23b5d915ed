/*
 * One page of transactions read from the JSON field data, with paging flags taken from
 * PagedResponse.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransactionPage extends PagedResponse<Transaction> {

    @Expose
    @SerializedName("data")
    private List<Transaction> transactions = new ArrayList<>();

    @Override
    public final List<Transaction> getItems() {
        // A JSON null for data overwrites the default list, so an empty list is substituted here
        // and callers never get null.
        return transactions != null ? transactions : Collections.<Transaction>emptyList();
    }
}
