/*
 * A Gson data holder for a push notice's message: three @Expose fields mapped by @SerializedName
 * keys and read through getters. A key absent from the JSON leaves its field at the Java default,
 * which is null for the strings and 0 for transactionId.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Models the "message" payload of a push notice: a title, a body and the alert it is about. The
 * alert's id travels as "transactionId": AlertsHistoryFragment locates the alert by that id.
 */
public class PushMessage {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("transactionId")
    private long transactionId;

    public final String getTitle() {
        return title;
    }

    public final String getText() {
        return text;
    }

    public final long getTransactionId() {
        return transactionId;
    }

}
