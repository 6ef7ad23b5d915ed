/*
 * Holds one error entry that Gson reads from JSON: an errorCode and an info text. ErrorResponse
 * keeps a list of these and reads only the first.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiError {

    @Expose
    @SerializedName("errorCode")
    private String errorCode;

    @Expose
    @SerializedName("info")
    private String info;

    public final String getErrorCode() {
        return errorCode;
    }

    public final String getInfo() {
        return info;
    }

}
