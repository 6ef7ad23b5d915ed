/*
 * Measures to a 64 dp square unless the layout imposes a size, then draws a grey track with up to
 * two clockwise arcs that start at the top. Each arc's length is its level's share of 10000.
 * Levels are capped at a full ring for drawing and switch to the over-limit colour beyond it.
 * setEmpty and setLevels only store their values and invalidate; all geometry is worked out in
 * onDraw from the current size and padding.
 */
package com.sylatix.incmobile.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring meter with two levels, the alert level and the block level, each in ten-thousandths of
 * the full ring (10000 = 100%). A level above 10000 fills the ring in the over-limit colour. An
 * empty meter shows only the grey ring.
 */
public class DonutMeterView extends View {

    private static final int TRACK_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);
    private static final int ALERT_COLOR = Color.rgb(0xE6, 0x8A, 0x00);
    private static final int BLOCK_COLOR = Color.rgb(0x1E, 0x6F, 0xC8);
    private static final int OVER_LIMIT_COLOR = Color.rgb(0xD3, 0x2F, 0x2F);

    /**
     * The level that fills the whole ring; e.g. 2500 draws a quarter, 90 degrees.
     */
    private static final int FULL = 10000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final int defaultSize;

    private boolean empty = true;
    private int alertLevel;
    private int blockLevel;

    public DonutMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        defaultSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics()));
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
        invalidate();
    }

    /**
     * Both levels in ten-thousandths of the ring; they may exceed 10000.
     */
    public void setLevels(int alertLevel, int blockLevel) {
        this.alertLevel = alertLevel;
        this.blockLevel = blockLevel;
        invalidate();
    }

    /**
     * The colour of the alert level: the alert colour, or the over-limit colour past 100%.
     */
    public int getMeterColor() {
        return colorOf(alertLevel, ALERT_COLOR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 64 dp when the spec is unspecified, caps it under an at-most spec, and
        // takes the exact size otherwise.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        // Nothing is drawn when the padding leaves no room.
        if (diameter <= 0) {
            return;
        }
        // The stroke is 18% of the diameter, and the oval is inset by half a stroke on each side
        // so the stroke stays inside the view; e.g. 64 px with no padding gives an 11.52 px stroke
        // and an oval from 5.76 to 58.24.
        float stroke = diameter * 0.18f;
        paint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (width - diameter) / 2 + stroke / 2;
        float top = getPaddingTop() + (height - diameter) / 2 + stroke / 2;
        ring.set(left, top, left + diameter - stroke, top + diameter - stroke);

        paint.setColor(TRACK_COLOR);
        canvas.drawOval(ring, paint);
        if (empty) {
            return;
        }
        // The larger level is drawn first so the smaller one stays visible on top of it.
        if (blockLevel >= alertLevel) {
            drawLevel(canvas, blockLevel, BLOCK_COLOR);
            drawLevel(canvas, alertLevel, ALERT_COLOR);
        } else {
            drawLevel(canvas, alertLevel, ALERT_COLOR);
            drawLevel(canvas, blockLevel, BLOCK_COLOR);
        }
    }

    // an arc clockwise from the top, as long as the level's share of the ring
    private void drawLevel(Canvas canvas, int level, int color) {
        // A zero or negative level draws nothing.
        if (level <= 0) {
            return;
        }
        paint.setColor(colorOf(level, color));
        // -90 degrees is the top; the sweep is capped at 360, so 15000 draws a full ring, which
        // colorOf paints in the over-limit colour.
        canvas.drawArc(ring, -90, 360f * Math.min(level, FULL) / FULL, false, paint);
    }

    private static int colorOf(int level, int color) {
        return level > FULL ? OVER_LIMIT_COLOR : color;
    }
}
