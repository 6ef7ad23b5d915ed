/*
 * Gson-mapped message with an event id, a full text and an optional short text.
 */
package com.sylatix.incgenhosted.mobile.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Models a message
 */
public class EventMessage {

    @Expose
    @SerializedName("eventId")
    private long eventId;

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("shortText")
    private String shortText;

    public final long getEventId() {
        return eventId;
    }

    public final String getText() {
        return text;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an empty shortText falls back to text, which
     * may itself be null.
     */
    public final String getDisplayText() {
        return !TextUtils.isEmpty(shortText) ? shortText : text;
    }

}
