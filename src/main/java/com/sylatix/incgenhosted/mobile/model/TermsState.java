/*
 * Gson-mapped record of which terms-and-conditions and privacy versions were accepted and read.
 * Each field starts as an empty string rather than null, so an instance with nothing set still
 * serializes all four fields, since Gson leaves out null fields by default.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TermsState {
    @Expose
    @SerializedName("tncAcceptedVersion")
    private String tncAcceptedVersion = "";

    @Expose
    @SerializedName("tncReadVersion")
    private String tncReadVersion = "";

    @Expose
    @SerializedName("privacyAcceptedVersion")
    private String privacyAcceptedVersion = "";

    @Expose
    @SerializedName("privacyReadVersion")
    private String privacyReadVersion = "";

    public final void setTncAcceptedVersion(String v) {
        tncAcceptedVersion = v;
    }

    public final void setTncReadVersion(String v) {
        tncReadVersion = v;
    }

    public final void setPrivacyAcceptedVersion(String v) {
        privacyAcceptedVersion = v;
    }

    public final void setPrivacyReadVersion(String v) {
        privacyReadVersion = v;
    }
}
