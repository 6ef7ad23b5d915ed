package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DayTimeRange implements Serializable, Cloneable
{
    private static final long serialVersionUID = -9093220549556936126L;
    /**
     * Index 0 is an empty placeholder so that indices 1 to 7 line up with Calendar's day-of-week
     * values, where Sunday is 1.
     */
    private static final String[] DAY_NAMES = {"", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    @SerializedName(value = "day")
    @Expose
    private String day;

    @SerializedName(value = "from")
    @Expose
    private String from;

    @SerializedName(value = "to")
    @Expose
    private String to;

    private int dayIndex;           // Will be sometimes uninitialised - always use getDayIndex().

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }

    public DayTimeRange(int dayIndex, String from, String to) {
        this.dayIndex = dayIndex;
        // An index outside 0 to 7 throws ArrayIndexOutOfBoundsException, and 0 gives an empty day
        // name.
        this.day = DAY_NAMES[dayIndex];
        this.from = from;
        this.to = to;
    }

    /**
     * Get the day of week for the range, where Sunday = 1
     *
     * @return of day of week per Java Calendar's conventions
     */
    public final int getDayIndex()
    {
        // A deserialized range has only the day name filled in, so the index is looked up from it
        // here. An unknown or null name leaves it at 0, and the lookup runs again on every call.
        if (dayIndex <= 0) {
            for (int i = 1; i <= 7; i++) {
                if (DAY_NAMES[i].equals(day)) {
                    dayIndex = i;   // Set once so we don't need to keep validating this
                    break;
                }
            }
        }

        return dayIndex;
    }

    /**
     * Get the start time for the day
     *
     * @return start time for the day
     */
    public final String getFrom() {
        return from;
    }

    /**
     * Get the end time for the day
     *
     * @return end time for the day
     */
    public final String getTo() {
        return to;
    }

    /**
     * Shallow copy, but every field is a String or an int, so the copy shares nothing mutable.
     */
    public final DayTimeRange copy()
    {
        try {
            return (DayTimeRange)super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException();  // Cannot occur - cloneable
        }
    }
}
