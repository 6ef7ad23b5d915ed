package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sylatix.incmobile.common.util.CurrencyFormats;

import java.math.BigDecimal;

/**
 * Common data for modules storing an "alert" and/or "block" value,
 * their defaults and min/max values.
 */
public class ValueLimit extends BaseModel {
    @Expose
    @SerializedName("active")
    private boolean active;

    /**
     * Each BigDecimal stays null when it is not set.
     */
    @Expose
    @SerializedName("alertValue")
    private BigDecimal alertValue;
    @Expose
    @SerializedName("blockValue")
    private BigDecimal blockValue;

    @Expose
    @SerializedName("defaultValue")
    private BigDecimal defaultValue;

    @Expose
    @SerializedName("minimumValue")
    private BigDecimal minimumValue;

    @Expose
    @SerializedName("maximumValue")
    private BigDecimal maximumValue;

    @Expose
    @SerializedName("alertOffered")
    private boolean alertOffered;

    @Expose
    @SerializedName("blockOffered")
    private boolean blockOffered;

    /**
     * Leaves both offered flags false, so isAnyOffered() returns false until they are set.
     */
    protected ValueLimit() {}

    // Starts with alerts not offered and blocking offered.
    protected ValueLimit(byte dummy) {
        alertOffered = false;
        blockOffered = true;
    }

    /**
     * copy() and clone() both go through copyLimit, so every path yields a ValueLimit.
     */
    public BaseModel copy() {
        return copyLimit();
    }

    public Object clone() throws CloneNotSupportedException {
        return copyLimit();
    }

    /**
     * Shallow copy. BigDecimal is immutable, so sharing values between copies cannot carry changes
     * across.
     */
    public ValueLimit copyLimit() {
        return (ValueLimit) super.copy();
    }

    /**
     * False if control module doesn't support alerts.
     */
    public final boolean isAlertOffered() {
        return alertOffered;
    }

    /**
     * False if control module doesn't support blocking.
     */
    public final boolean isBlockOffered() {
        return blockOffered;
    }

    /**
     * Convenience method to determine if either the alert or block is supported.
     */
    public final boolean isAnyOffered() {
        return alertOffered || blockOffered;
    }

    public final boolean isActive() {
        return active;
    }

    /**
     * True when an alert or block value above zero is set.
     */
    public final boolean isBudgetSet() {
        return CurrencyFormats.isPositive(alertValue) || CurrencyFormats.isPositive(blockValue);
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final BigDecimal getAlertValue() {
        return alertValue;
    }

    public final void setAlertValue(BigDecimal value) {
        alertValue = value;
    }

    public final BigDecimal getBlockValue() {
        return blockValue;
    }

    public final void setBlockValue(BigDecimal value) {
        blockValue = value;
    }

    public final BigDecimal getMinimumValue() {
        return minimumValue;
    }

    public final BigDecimal getMaximumValue() {
        return maximumValue;
    }

    public final void setMaximumValue(BigDecimal value) {
        maximumValue = value;
    }
}
