/*
 * Draws a horizontal track with a highlighted span between two draggable thumbs and maps their
 * positions to a numeric range of the type given at construction. Both thumbs are stored as
 * normalized values in 0..1 that always satisfy min ≤ max. Touch input is turned into screen x
 * positions, then normalized, snapped to the value type and clamped. Drawing turns the same
 * normalized values back into screen positions. The listener receives the converted values after
 * taps, releases, programmatic sets and restores, and during drags only after enableTracking.
 * Subclasses supply only the track and progress paints.
 */
package com.sylatix.incmobile.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.sylatix.incmobile.common.resources.ResourceIds;
import com.sylatix.incmobile.common.util.DisplayUtils;

import java.math.BigDecimal;

/**
 * Widget that lets users select a minimum and maximum value on a given numerical range. The range
 * value types can be one of Long, Double, Integer, Float, Short, Byte or BigDecimal.
 *
 * @param <T> The Number type of the range values. One of Long, Double, Integer, Float, Short,
 *            Byte or BigDecimal.
 */
public abstract class RangeSeekBar<T extends Number> extends ImageView {

    /**
     * Null until set; notifyListener checks for null.
     */
    private OnRangeSeekBarChangeListener<T> listener;

    private final Drawable thumbDrawable;
    private final int thumbWidth;
    private final int thumbHeight;
    /**
     * The thumb centres are inset by half a thumb width from each edge, so a thumb at 0 or 1 stays
     * fully inside the view.
     */
    private final float halfThumbWidth;
    private final float halfThumbHeight;

    private final T absoluteMinValue;
    private final T absoluteMaxValue;
    /**
     * The range ends are cached as doubles so the conversions below are plain arithmetic whatever
     * the type T is.
     */
    private final double absoluteMinValuePrim;
    private final double absoluteMaxValuePrim;
    private final NumberType numberType;
    /**
     * The track and progress bars are 3 dp tall and centred vertically.
     */
    private final int lineHeight;
    /**
     * Always true, so screenToNormalized snaps every touched position to a value representable in
     * T.
     */
    private final boolean isTypeConverted;

    // Normalized (0..1) selected min and max.
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;

    /**
     * Null when the current gesture did not start near a thumb; position updates then do nothing.
     */
    private Thumb pressedThumb = null;
    /**
     * Set by enableTracking; when false, listeners hear about drags only on release.
     */
    private boolean isTracking = false;
    // 255 marks that no pointer is active yet
    private int activePointerId = 255;
    
    /**
     * Both rects are created in onSizeChanged, so onDraw relies on a size change having happened
     * first.
     */
    private RectF trackRect;
    private RectF progressRect;

    /**
     * Horizontal movement up to this many pixels after touch-down is not yet treated as a drag.
     */
    private int touchSlop;
    private boolean isDragging;
    /**
     * The x position at which the active pointer went down, used to measure movement against the
     * touch slop.
     */
    private float lastTouchX;

    private static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    private static final int[] EMPTY_STATE_SET = {};

    /**
     * NumberType.forNumber throws IllegalArgumentException here when absoluteMin is not one of the
     * supported Number classes.
     */
    public RangeSeekBar(final Context context, final AttributeSet attrs, final T absoluteMin,
            final T absoluteMax) throws IllegalArgumentException {
        super(context, attrs);
        this.thumbDrawable = getResources().getDrawable(
                ResourceIds.DrawableIds.ic_seek_bar_thumb);
        thumbWidth = thumbDrawable.getIntrinsicWidth();
        thumbHeight = thumbDrawable.getIntrinsicHeight();
        halfThumbWidth = 0.5f * thumbWidth;
        halfThumbHeight = 0.5f * thumbHeight;

        // make RangeSeekBar focusable
        setFocusable(true);
        setFocusableInTouchMode(true);

        this.absoluteMinValue = absoluteMin;
        this.absoluteMaxValue = absoluteMax;
        isTypeConverted = true;
        this.absoluteMinValuePrim = absoluteMinValue.doubleValue();
        this.absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
        numberType = NumberType.forNumber(absoluteMin);
        // DisplayUtils.dpToPx converts 3 dp to pixels for this context.
        lineHeight = DisplayUtils.dpToPx(context, 3);
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Enables notifying the listener while a thumb is being dragged.
     */
    protected final void enableTracking() {
        isTracking = true;
    }

    /**
     * Returns the absolute minimum value of the range that has been set at construction time.
     *
     * @return The absolute minimum value of the range.
     */
    public final T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    /**
     * Returns the absolute maximum value of the range that has been set at construction time.
     *
     * @return The absolute maximum value of the range.
     */
    public final T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    /**
     * Returns the currently selected min value.
     *
     * @return The currently selected min value.
     */
    public final T getSelectedMinValue() {
        // Converted on each call; an Integer range 0..10 with normalizedMin 0.46 gives 4.6,
        // rounded to 5.
        return normalizedToValue(normalizedMin);
    }

    /**
     * Sets the currently selected minimum value. The widget will be invalidated and redrawn.
     *
     * @param value The Number value to set the minimum value to. Will be clamped to given absolute
     *              minimum/maximum range.
     */
    public final void setSelectedMinValue(T value) {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
            setNormalizedMin(0d);
        } else {
            // Values outside the range normalize below 0 or above 1 and are clamped by
            // setNormalizedMin.
            setNormalizedMin(valueToNormalized(value));
        }
        
        // Notifies even when the clamped value did not change.
        notifyListener();
    }

    /**
     * Returns the currently selected max value.
     *
     * @return The currently selected max value.
     */
    public final T getSelectedMaxValue() {
        return normalizedToValue(normalizedMax);
    }

    /**
     * Sets the currently selected maximum value. The widget will be invalidated and redrawn.
     *
     * @param value The Number value to set the maximum value to. Will be clamped to given absolute
     *              minimum/maximum range.
     */
    public final void setSelectedMaxValue(T value) {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
            setNormalizedMax(1d);
        } else {
            setNormalizedMax(valueToNormalized(value));
        }
        
        notifyListener();
    }

    /**
     * Registers given listener callback to notify about range seek bar value changes.
     *
     * @param listener The listener to notify about changed range values.
     */
    public final void setOnRangeSeekBarChangeListener(
            final OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Every event is consumed except when disabled or when a touch-down lands away from both
     * thumbs, which goes to ImageView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;

        if (!isEnabled()) {
            return handled;
        }

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // The last pointer in the event becomes the active one, and all later x reads follow
            // its id.
            activePointerId = ev.getPointerId(ev.getPointerCount() - 1);
            lastTouchX = ev.getX(ev.findPointerIndex(activePointerId));
            
            // determine which thumb was pressed
            boolean pressedMin = isThumbNear(lastTouchX, normalizedMin);
            boolean pressedMax = isThumbNear(lastTouchX, normalizedMax);
            
            pressedThumb = null;
          
            // Both thumbs are near when they overlap. A touch in the right half picks MIN and one
            // in the left half picks MAX. With both at the right end, MIN, the only one that can
            // still move, is picked.
            if (pressedMin && pressedMax) {
                // both thumbs are near. Pick default based on position
                final float touchScaled = lastTouchX / getWidth();
                pressedThumb = touchScaled > 0.5f ? Thumb.MIN : Thumb.MAX;
            } else if (pressedMin) {
                pressedThumb = Thumb.MIN;
            } else if (pressedMax) {
                pressedThumb = Thumb.MAX;
            }
            
            if (pressedThumb == null) {
                // Don't handle the event if the touch was too far away from the thumbs
                return super.onTouchEvent(ev);
            }
            
            setPressed(true);
            invalidate();

            // The gesture counts as a drag at once, so the pressed thumb jumps to the touch point.
            isDragging = true;
            
            updateThumbPosition(ev);

            // Stops a scrolling parent from intercepting the rest of the gesture.
            requestParentNoIntercept();
            break;
        case MotionEvent.ACTION_UP:
            // Both branches move the pressed thumb to the lift point. With no pressed thumb the
            // update does nothing, but the listener is still notified.
            if (isDragging) {
                updateThumbPosition(ev);
                isDragging = false;
                setPressed(false);
            } else { 
                // the touch was interpreted as a tap, so we set the touched thumb to that position
                isDragging = true;
                updateThumbPosition(ev);
                isDragging = false;
            }

            pressedThumb = null;
            invalidate();
            notifyListener();
            break;
        case MotionEvent.ACTION_MOVE:
            // Before the slop is exceeded the thumb stays put; after that every move updates it.
            if (pressedThumb != null) {
                if (isDragging) {
                    updateThumbPosition(ev);
                } else {
                    final float x = ev.getX(ev.findPointerIndex(activePointerId));
                    if (Math.abs(x - lastTouchX) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        isDragging = true;
                        updateThumbPosition(ev);
                        requestParentNoIntercept();
                    }
                }

                // During a drag, notifying on each move happens only when tracking is enabled.
                if (isTracking) {
                    notifyListener();
                }
            }
            break;
        // A cancelled gesture keeps the thumb where it was last moved; no listener call is made.
        case MotionEvent.ACTION_CANCEL:
            if (isDragging) {
                isDragging = false;
                setPressed(false);
            }
            invalidate();
            break;
        // The newly added pointer takes over as the active pointer.
        case MotionEvent.ACTION_POINTER_DOWN: {
            final int index = ev.getPointerCount() - 1;
            lastTouchX = ev.getX(index);
            activePointerId = ev.getPointerId(index);
            invalidate();
            break;
        }
        case MotionEvent.ACTION_POINTER_UP: {
            // Extracts which pointer index went up from the action bits.
            final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = ev.getPointerId(pointerIndex);
            if (pointerId == activePointerId) {
                // When the active pointer lifts, control passes to the other of the first two
                // pointers: index 1 if index 0 lifted, otherwise index 0.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                lastTouchX = ev.getX(newPointerIndex);
                activePointerId = ev.getPointerId(newPointerIndex);
            }
            invalidate();
            break;
        }
        default:
            break;
        }
        handled = true;
        return handled;
    }

    /**
     * Reads x from the active pointer, so after ACTION_POINTER_UP the drag follows the remaining
     * finger.
     */
    private final void updateThumbPosition(final MotionEvent event) {
        final float x = event.getX(event.findPointerIndex(activePointerId));
        if (Thumb.MIN.equals(pressedThumb)) {
            setNormalizedMin(screenToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMax(screenToNormalized(x));
        }
    }

    private void requestParentNoIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Ensures correct size of the widget.
     */
    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With an unspecified width mode the view is 200 px wide; otherwise it takes the offered
        // size.
        int width = 200;
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        // Height is the thumb height, reduced to the offered size when the parent sets a limit.
        int height = thumbHeight;
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Both rects span the full travel of the thumb centres; onDraw narrows the progress rect
        // to the selection.
        trackRect = new RectF(halfThumbWidth,
                0.5f * (h - lineHeight),
                w - halfThumbWidth,
                0.5f * (h + lineHeight));
        
        progressRect = new RectF(halfThumbWidth,
                0.5f * (h - lineHeight),
                w - halfThumbWidth,
                0.5f * (h + lineHeight));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(trackRect, getTrackPaint());

        // update progress rect left and right values
        progressRect.left = normalizedToScreen(normalizedMin);
        // The highlighted span runs between the two thumb centres.
        progressRect.right = normalizedToScreen(normalizedMax);

        canvas.drawRect(progressRect, getProgressPaint());

        // draw minimum thumb
        drawThumb(normalizedToScreen(normalizedMin), Thumb.MIN.equals(pressedThumb), canvas);

        // draw maximum thumb
        drawThumb(normalizedToScreen(normalizedMax), Thumb.MAX.equals(pressedThumb), canvas);
    }

    /**
     * Paints the full-width track behind the selection.
     */
    protected abstract Paint getTrackPaint();
    
    protected abstract Paint getProgressPaint();

    /**
     * Stores the normalized positions rather than values, so restoring needs no type conversion.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        // Expects the Bundle built by onSaveInstanceState; the ImageView state is restored from
        // the "SUPER" entry.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
        // Listeners receive the restored selection without any touch.
        notifyListener();
    }

   

    /**
     * Draws the thumb at a given screen coordinate.
     *
     * @param screenCoord The x-coordinate in screen space where to draw the image.
     * @param pressed     Is the thumb currently in "pressed" state?
     * @param canvas      The canvas to draw upon.
     */
    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        // The pressed state lets a state-list drawable show its pressed look.
        thumbDrawable.setState(pressed ? PRESSED_STATE_SET : EMPTY_STATE_SET);
        // The thumb is centred on screenCoord horizontally and on the view's centre line
        // vertically.
        thumbDrawable.setBounds((int) (screenCoord - halfThumbWidth), (int) (0.5f * getHeight() - halfThumbHeight),
                (int) (screenCoord + halfThumbWidth), (int) (0.5f * getHeight() + halfThumbHeight));
        
        thumbDrawable.draw(canvas);
    }

    /**
     * Checks whether the given x-coordinate is close enough to the thumb at the given
     * normalized value.
     *
     * @param touchX               The x-coordinate of a touch event in screen space.
     * @param normalizedThumbValue The normalized position of the thumb.
     * @return True if the touch is within half a thumb width of the thumb.
     */
    private boolean isThumbNear(float touchX, double normalizedThumbValue) {
        // A touch counts as near when it lies within half a thumb width of the thumb's centre.
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= halfThumbWidth;
    }
 
    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1. The View
     * will get invalidated when calling this method.
     *
     * @param value The new normalized min value to set.
     */
    private void setNormalizedMin(double value) {
        // Example: with normalizedMax 0.6, a request of 0.8 gives 0.6 and a request of -0.2 gives
        // 0.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1. The View
     * will get invalidated when calling this method.
     *
     * @param value The new normalized max value to set.
     */
    private void setNormalizedMax(double value) {
        // Example: with normalizedMin 0.3, a request of 0.1 gives 0.3 and a request of 1.4 gives
        // 1.
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    /**
     * Converts a normalized value to a Number object in the value space between absolute minimum
     * and maximum.
     */
    private T normalizedToValue(double normalized) {
        // Interpolates linearly between the range ends, then converts to T with the rounding rules
        // of NumberType.convert.
        return (T) numberType.convert(absoluteMinValuePrim + (absoluteMaxValuePrim
                - absoluteMinValuePrim) * normalized);
    }

    /**
     * Converts the given Number value to a normalized double.
     *
     * @param value The Number value to normalize.
     * @return The normalized double.
     */
    private double valueToNormalized(T value) {
        // An empty range maps every value to 0.
        if (0 == absoluteMaxValuePrim - absoluteMinValuePrim) {
            // prevent division by zero, simply return 0.
            return 0d;
        }
        // Example: range 0..10 with value 15 gives 1.5, which the setters clamp to 1.
        return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim
                - absoluteMinValuePrim);
    }


    /**
     * Converts a normalized value into screen space.
     *
     * @param normalizedCoord The normalized value to convert.
     * @return The converted value in screen space.
     */
    private float normalizedToScreen(double normalizedCoord) {
        // Example: width 300 and half thumb width 20 map 0 to 20, 0.5 to 150 and 1 to 280.
        return (float) (halfThumbWidth + normalizedCoord
                * (getWidth() - 2f * halfThumbWidth));
    }

    /**
     * Converts screen space x-coordinates into normalized values.
     *
     * @param screenCoord The x-coordinate in screen space to convert.
     * @return The normalized value.
     */
    private double screenToNormalized(float screenCoord) {
        final int width = getWidth();
        // A view no wider than one thumb has no travel, so every touch maps to 0.
        if (width <= 2 * halfThumbWidth) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            // Touches left of the first thumb centre clamp to 0 and those right of the last clamp
            // to 1.
            double result = Math.min(1d, Math.max(0d,
                    ((screenCoord - halfThumbWidth) / (width - 2 * halfThumbWidth))));
            
            // Example for an Integer range 0..10 with width 300 and half thumb 20: x 100 gives
            // 80/260 ≈ 0.308, value 3.08 rounds to 3, and the thumb snaps to 0.3.
            return isTypeConverted ? valueToNormalized(normalizedToValue(result)) : result;
        }
    }

    /**
     * Reports converted values, not normalized positions.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    /**
     * Callback listener interface to notify about changed range values.
     *
     * @param <T> The Number type the RangeSeekBar has been declared with.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * Called with min ≤ max, both converted to the seek bar's type T.
         */
        public void onRangeSeekBarValuesChanged(T minValue, T maxValue);
    }

    private enum Thumb {
        MIN, MAX
    }

    /**
     * Supported Number types and their conversion from double values.
     */
    private enum NumberType {
        /**
         * Selected by the class of the absolute minimum; the maximum is assumed to share it.
         */
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        /**
         * Returns the NumberType of given Number object.
         *
         * @param number A Number object to find the NumberType of.
         * @param <E>    Type of the Number object.
         * @return NumberType of the given Number object.
         * @throws IllegalArgumentException if number is of a type not supported by NumberType.
         */
        public static <E extends Number> NumberType forNumber(E number)
                throws IllegalArgumentException {
            // Exact class checks in order; any other Number subclass falls through to the
            // exception.
            if (number instanceof Long) {
                return LONG;
            }
            if (number instanceof Double) {
                return DOUBLE;
            }
            if (number instanceof Integer) {
                return INTEGER;
            }
            if (number instanceof Float) {
                return FLOAT;
            }
            if (number instanceof Short) {
                return SHORT;
            }
            if (number instanceof Byte) {
                return BYTE;
            }
            if (number instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException(
                    "Number class '" + number.getClass().getName() + "' is not supported");
        }

        /**
         * Integral types round to the nearest value, so 2.5 becomes 3 and -2.5 becomes -2. Narrow
         * types are then cast, which wraps results outside their range.
         */
        public final Number convert(double value) {
            Number result = null;
            switch (this) {
            case LONG:
                result = Math.round(value);
                break;
            case DOUBLE:
                result = value;
                break;
            case INTEGER:
                result = (int) Math.round(value);
                break;
            case FLOAT:
                result = (float) value;
                break;
            case SHORT:
                result = (short) Math.round(value);
                break;
            case BYTE:
                result = (byte) Math.round(value);
                break;
            case BIG_DECIMAL:
                // new BigDecimal(double) keeps the exact binary value of the double, so 0.1 yields
                // a long decimal expansion rather than 0.1.
                result = new BigDecimal(value);
                break;
            }

            // Every constant sets result, so the error is reached only for a constant with no case
            // above.
            if (result != null) {
                return result;
            } else {
                throw new InstantiationError("can't convert " + this + " to a Number object");
            }
        }
    }
}
