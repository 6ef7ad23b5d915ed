/*
 * Names five periods from day to year, each tied to a one-letter code.
 */
package com.sylatix.incgenhosted.mobile.model;

public enum Period
{
    DAY("D"),
    WEEK("W"),
    MONTH("M"),
    QUARTER("Q"),
    YEAR("Y");

    private String code;

    Period(String code) {
        this.code = code;
    }

    /**
     * Scans values in order. For example, "W" gives WEEK, while an unknown, lower-case or null
     * code returns null.
     */
    public static Period fromCode(String code)
    {
        for (Period period : values()) {
            if (period.code.equals(code))
                return period;
        }
        return null;
    }
}
