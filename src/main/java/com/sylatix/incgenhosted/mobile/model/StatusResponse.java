/*
 * Gson-mapped API reply with a status string, an optional UserProfile and a map of REST errors,
 * plus helpers that read one error entry.
 */
package com.sylatix.incgenhosted.mobile.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sylatix.incmobile.common.util.CollectionUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Response from an api request that returns status and messages
 */
public class StatusResponse {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("profile")
    private UserProfile profile;

    @Expose
    @SerializedName("restErrors")
    private HashMap<String, String> restErrors;

    public final boolean isSuccess() {
        // TextUtils.equals is null-safe and case sensitive, so a missing status or "Success"
        // counts as not successful.
        return TextUtils.equals(status, "success");
    }

    public final UserProfile getProfile() {
        return profile;
    }

    public final String getRestErrorValue() {
        // HashMap iteration order is not the JSON order, so with several errors the entry returned
        // cannot be predicted from the input. With no map or no entries the result is "".
        if (restErrors != null) {
            final Set<Map.Entry<String, String>> set = restErrors.entrySet();
            if (set.size() > 0) {
                return CollectionUtils.first(set).getValue();
            }
        }
        return "";
    }

    public final String getRestErrorKey() {
        if (restErrors != null) {
            final Set<Map.Entry<String, String>> set = restErrors.entrySet();
            if (set.size() > 0) {
                return CollectionUtils.first(set).getKey();
            }
        }
        return "";
    }
}
