/*
 * Holds an id and a display name, read by Gson from "id" and "displayName" and both kept as
 * strings; toString returns the display name, so it yields null when that key was absent.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NamedEntity implements Serializable
{
    private static final long serialVersionUID = -948815514923985336L;

    @SerializedName(value = "id")
    @Expose
    private String id;

    @SerializedName(value = "displayName")
    @Expose
    private String displayName;

    public final String getId() {
        return id;
    }

    public final String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
