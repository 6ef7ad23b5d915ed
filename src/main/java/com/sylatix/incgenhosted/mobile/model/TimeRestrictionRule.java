/*
 * Gson-mapped time-of-day rule: active flag, alert or block choice and which of them is offered, a
 * negate flag, a time zone id and display name, and two lists of day and time ranges, entries and
 * defaults. copy and clone both produce a rule with its own entries list of copied ranges, while
 * the defaults list stays shared with the original.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model object for time-of-day limits
 */
public class TimeRestrictionRule extends BaseModel {
    private static final long serialVersionUID = 7549841419933654601L;

    @Expose
    @SerializedName("active")
    private boolean active;

    @Expose
    @SerializedName("alertOrBlock")
    private String alertOrBlock;

    @Expose
    @SerializedName("alertOffered")
    private boolean alertOffered;

    @Expose
    @SerializedName("blockOffered")
    private boolean blockOffered;

    @Expose
    @SerializedName("negate")
    private boolean negate;

    @Expose
    @SerializedName("timeZoneId")
    private String timeZoneId;

    @Expose
    @SerializedName("timeZoneDisplayName")
    private String timeZoneDisplayName;

    @Expose
    @SerializedName("entries")
    private List<DayTimeRange> entries;

    @Expose
    @SerializedName("defaults")
    private List<DayTimeRange> defaults;

    /**
     * Final, so subclasses cannot replace the deep copy of entries with a shallow one.
     */
    @Override
    public final BaseModel copy() {
        return deepCopy();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    /**
     * Returns true if the alerts/restrictions are "on".
     */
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
        // True when at least one of alert or block is offered.
        return alertOffered || blockOffered;
    }

    public final boolean isNegate() {
        return negate;
    }

    public final void setNegate(boolean negate) {
        this.negate = negate;
    }

    public final String getTimeZoneId() {
        return timeZoneId;
    }

    public final void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    /**
     * Sets display name corresponding to timeZoneId.
     */
    public final void setTimeZoneDisplayName(String timeZoneDisplayName) {
        // Not checked against timeZoneId; the caller keeps the two in step.
        this.timeZoneDisplayName = timeZoneDisplayName;
    }

    public final List<DayTimeRange> getDefaults() {
        return defaults;
    }

    public final List<DayTimeRange> getEntries() {
        return entries;
    }

    /**
     * Keeps the caller's list itself; later changes to it show in this rule.
     */
    public final void setEntries(List<DayTimeRange> entries) {
        this.entries = entries;
    }

    /**
     * Starts from the shallow copy of every field, then swaps in a new entries list; with two
     * ranges and one null, the copy gets two copied ranges and a null in the same order. A null
     * entries list stays null, and defaults is not replaced.
     */
    private TimeRestrictionRule deepCopy() {
        TimeRestrictionRule copy = (TimeRestrictionRule) super.copy();

        if (entries != null) {
            copy.entries = new ArrayList<DayTimeRange>(entries.size());

            for (DayTimeRange dtr : entries)
                copy.entries.add(dtr == null ? null : dtr.copy());
        }

        return copy;
    }
}
