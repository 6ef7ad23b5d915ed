/*
 * Pairs a code with a display label; applyTo moves a Calendar forward by the span the code names,
 * and toString returns the label.
 */
package com.sylatix.incgenhosted.mobile.model;

import java.util.Calendar;

public final class RenewalPeriod {
    private String code, label;

    public RenewalPeriod(String code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Changes target in place; an unknown or null code leaves it untouched. Calendar clamps month
     * ends, so Jan 31 plus ONE_MONTH lands on the last day of February.
     */
    public final void applyTo(Calendar target)
    {
        if ("ONE_DAY".equals(code)) {
            target.add(Calendar.DAY_OF_MONTH, 1);
        } else if ("ONE_WEEK".equals(code)) {
            target.add(Calendar.WEEK_OF_MONTH, 1);
        } else if ("ONE_MONTH".equals(code)) {
            target.add(Calendar.MONTH, 1);
        } else if ("TWO_MONTH".equals(code)) {
            target.add(Calendar.MONTH, 2);
        } else if ("THREE_MONTH".equals(code)) {
            target.add(Calendar.MONTH, 3);
        } else if ("SIX_MONTH".equals(code)) {
            target.add(Calendar.MONTH, 6);
        } else if ("ONE_YEAR".equals(code)) {
            target.add(Calendar.YEAR, 1);
        }
    }

    @Override
    public final String toString() {
        return label;
    }
}
