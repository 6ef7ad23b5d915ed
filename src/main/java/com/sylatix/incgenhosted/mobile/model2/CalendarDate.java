package com.sylatix.incgenhosted.mobile.model2;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Represents a calendar date.
 */
public class CalendarDate implements Serializable
{


    /**
     * Serial number.
     */
    private static final long serialVersionUID = 2115502585403221480L;


    /**
     * Creates a CalendarDate instance from calendar state.
     */
    public static CalendarDate fromCalendar (Calendar calendar)
    {
        // Calendar.MONTH is zero-based and is stored as is, matching the month field.
        return new CalendarDate(
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.YEAR));
    }



    /**
     * Day of month, first day is 1.
     */
    private int day;


    /**
     * Month of the year, first month is 0.
     */
    private int month;


    /**
     * Year AD.
     */
    private int year;


    /**
     * Standard constructor.
     */
    private CalendarDate (int day, int month, int year)
    {
        this.day = day;
        this.month = month;
        this.year = year;
    }



    /**
     * Cached local date.
     */
    private Date cachedDate;


    /**
     * Produces a local date of this timestamp (at the end of day).
     */
    public Date toDate ()
    {
        // Built once in the default time zone at first call. A later zone change is not reflected.
        // cachedDate is not transient, so it is serialized too.
        if (cachedDate == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // 23:59:59.000 marks the end of the day, so the whole day counts as not yet past.
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 0);
            cachedDate = calendar.getTime();
        }
        return cachedDate;
    }


    /**
     * Produces a date of this timestamp in the given time zone.
     */
    public Date toDateInZone (TimeZone timeZone)
    {
        // Not cached, because the result depends on the zone argument.
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }



    /**
     * ISO8601 string representation.
     */
    public String toIsoString ()
    {
        // month + 1 converts back to 1-based. Example: month 0 and day 5 give "-01-05" after the
        // zero-padded year.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    public static CalendarDate parse (String dateString) throws NumberFormatException
    {

        // A null input yields a null date rather than an exception.
        if (dateString == null)
            return null;

        // for time-being use rigorous parser for ISO8601 dates.
        if (dateString.length() != 10) throw new NumberFormatException("Unexpected string length [" + dateString + "]");
        // The characters at index 4 and 7 are skipped, not checked to be '-'. Month and day are
        // not range-checked.
        int year = Integer.parseInt(dateString.substring(0, 4));
        int month = Integer.parseInt(dateString.substring(5, 7));
        int day = Integer.parseInt(dateString.substring(8, 10));
        // Converts the 1-based month in the string to the zero-based field.
        return new CalendarDate(day,month - 1,year);
    }



}
