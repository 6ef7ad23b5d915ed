/*
 * Shows a date, or nothing for null, in the device's short date format, optionally in a given time
 * zone.
 */
package com.sylatix.incmobile.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A text view showing a date in the user's short date format.
 */
public class DateView extends TextView {

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the day the date falls on in the given time zone (the device's zone when null); a null
     * date empties the view.
     */
    public void setDate(Date date, TimeZone timeZone) {
        if (date == null) {
            setText("");
            return;
        }
        // The format follows the device's date settings and is fetched again on every call.
        DateFormat format = android.text.format.DateFormat.getDateFormat(getContext());
        if (timeZone != null) {
            // e.g. an instant at 23:30 UTC shows as the next day in a zone two hours ahead.
            format.setTimeZone(timeZone);
        }
        setText(format.format(date));
    }
}
