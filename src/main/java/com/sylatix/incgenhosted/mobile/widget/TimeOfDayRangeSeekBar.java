/*
 * Range seek bar over the integers 0 to 24, read and written as "HH:mm" strings for a time-of-day
 * window. Without negate, the selected range uses the allow paint and the rest of the track uses
 * the alert or block paint; negate swaps the two. alertOrBlock picks the alert paint when it
 * equals "alert" and the block paint for any other value, including null. Both settings are added
 * to the Bundle the base class saves and read back on restore.
 */
package com.sylatix.incgenhosted.mobile.widget;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.sylatix.incgenhosted.mobile.R;
import com.sylatix.incmobile.common.widget.RangeSeekBar;

import java.util.Locale;

public class TimeOfDayRangeSeekBar extends RangeSeekBar<Integer> {

    private final Paint allowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint alertPaint;
    private final Paint blockPaint;


    public interface OnRangeChangeListener {
        void onRangeChanged();
    }

    private boolean negate;

    private String alertOrBlock = "block";


    public TimeOfDayRangeSeekBar(Context context, AttributeSet attrs) {
        // 0 and 24 are passed as the scale's bounds, matching the 0..24 scale that formatTime and
        // parseTime convert.
        super(context, attrs, 0, 24);

        this.allowPaint.setStyle(Paint.Style.FILL);
        this.allowPaint.setColor(context.getResources().getColor(R.color.timeofday_allow));

        this.alertPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.alertPaint.setStyle(Paint.Style.FILL);
        this.alertPaint.setColor(context.getResources().getColor(R.color.timeofday_alert));

        this.blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.blockPaint.setStyle(Paint.Style.FILL);
        this.blockPaint.setColor(context.getResources().getColor(R.color.timeofday_block));

        enableTracking();
    }


    @Override
    protected final Paint getProgressPaint() {
        // Paints are picked on each call, so a change to negate or alertOrBlock shows on the next
        // draw.
        return negate ? ("alert".equals(alertOrBlock) ? alertPaint : blockPaint) : allowPaint;
    }


    @Override
    protected final Paint getTrackPaint() {
        return negate ? allowPaint : ("alert".equals(alertOrBlock) ? alertPaint : blockPaint);
    }


    public final void setChangeListener(final OnRangeChangeListener listener) {
        if (listener == null) {
            // Null clears the base listener.
            setOnRangeSeekBarChangeListener(null);
        }
        else {
            setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener() {
                @Override
                public final void onRangeSeekBarValuesChanged(Object start, Object end) {
                    formatTime((Integer) start);
                    formatTime((Integer) end);
                    // The listener gets no values; it reads them back through getStartTime and
                    // getEndTime.
                    listener.onRangeChanged();
                }
            });
        }
    }


    public final String getStartTime() {
        return formatTime(getSelectedMinValue());
    }


    public final void setStartTime(String startTime) {
        setSelectedMinValue(parseTime(startTime));
    }


    public final String getEndTime() {
        return formatTime(getSelectedMaxValue());
    }


    public final void setEndTime(String endTime) {
        setSelectedMaxValue(parseTime(endTime));
    }


    public final boolean isNegate() {
        return negate;
    }


    public final void setNegate(boolean negate) {
        this.negate = negate;
        // Forces a redraw so the swapped paints take effect.
        invalidate();
    }


    public final void setAlertOrBlock(String alertOrBlock) {
        this.alertOrBlock = alertOrBlock;
        invalidate();
    }


    public final boolean isFullRange() {
        // True only when the selection spans the whole scale, shown as "00:00" to "24:00".
        return getSelectedMinValue().equals(getAbsoluteMinValue()) && getSelectedMaxValue().equals(getAbsoluteMaxValue());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Assumes the base class saves its state as a Bundle.
        Bundle b = (Bundle) super.onSaveInstanceState();
        b.putBoolean("negate", this.negate);
        b.putString("alertOrBlock", this.alertOrBlock);
        return b;
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        Bundle bundle = (Bundle) state;
        this.negate = bundle.getBoolean("negate");
        // A state without this key yields null, which draws with the block paint.
        this.alertOrBlock = bundle.getString("alertOrBlock");
    }


    // Converts a position on the 0..24 scale into "HH:mm".
    private static String formatTime(int hour) {
        // Works out to hour * 60, so 9 gives 540 and "09:00", and 24 gives "24:00".
        int minutes = 24 * hour * 60 / 24;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }


    // Converts "HH:mm" back into a position on the 0..24 scale.
    private static int parseTime(String time) {
        // Expects two digits at positions 0 and 1 and two at 3 and 4; the separator character is
        // never checked.
        int hour = Integer.valueOf(time.substring(0, 2));
        int minute = Integer.valueOf(time.substring(3, 5));
        // Integer division drops the minutes: "09:30" gives 570 * 24 / 1440 = 9.
        return (hour * 60 + minute) * 24 / (24 * 60);
    }

}
