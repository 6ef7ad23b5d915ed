/*
 * Gson-mapped error body holding a list of ApiError entries, of which only the first is ever read.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorResponse {
    @Expose
    @SerializedName("errors")
    private List<ApiError> errors;

    /**
     * A null or empty list gives "" rather than null, but a first entry without a code still gives
     * null.
     */
    public final String getFirstErrorCode() {
        return errors != null && errors.size() > 0 ? errors.get(0).getErrorCode() : "";
    }

    public final String getFirstErrorInfo() {
        return errors != null && errors.size() > 0 ? errors.get(0).getInfo() : "";
    }
}
