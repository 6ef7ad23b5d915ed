/*
 * Gson-mapped geographic rule: whether it is active, whether it alerts or blocks, a list type with
 * selected countries, a default value, and which of alert or block is offered.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Geographical limits.
 */
public class CountryRule extends BaseModel {
    private static final long serialVersionUID = 5468243840075259808L;

    @Expose
    @SerializedName("active")
    private boolean active;

    @Expose
    @SerializedName("alertOrBlock")
    private String alertOrBlock;

    @Expose
    @SerializedName("countriesListType")
    private String countriesListType;

    @Expose
    @SerializedName("selectedCountries")
    private List<String> selectedCountries;

    @Expose
    @SerializedName("defaultValue")
    private String defaultValue;

    @Expose
    @SerializedName("alertOffered")
    private boolean alertOffered;

    @Expose
    @SerializedName("blockOffered")
    private boolean blockOffered;

    /**
     * Both clone and the inherited copy are shallow, so a copy shares the selectedCountries list
     * with the original and a change made to that list shows in both.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.copy();
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final String getAlertOrBlock() {
        return alertOrBlock;
    }

    public final void setAlertOrBlock(String alertOrBlock) {
        this.alertOrBlock = alertOrBlock;
    }

    public final String getCountriesListType() {
        return countriesListType;
    }

    public final void setCountriesListType(String value) {
        countriesListType = value;
    }

    /**
     * Never null: an unset list reads as an immutable empty list, so callers that add to the
     * result must first set their own list.
     */
    public final List<String> getSelectedCountries() {
        return selectedCountries != null ? selectedCountries : Collections.<String>emptyList();
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public final void setSelectedCountries(List<String> countries) {
        selectedCountries = countries;
    }

    public final String getDefaultValue() {
        return defaultValue;
    }

    /**
     * False if consumer doesn't support alerts.
     */
    public final boolean isAlertOffered() {
        return alertOffered;
    }

    /**
     * False if consumer doesn't support blocking.
     */
    public final boolean isBlockOffered() {
        return blockOffered;
    }

    /**
     * Convenience
     */
    public final boolean isAnyOffered() {
        // True when at least one of alert or block is offered; false only when neither is.
        return alertOffered || blockOffered;
    }
}
