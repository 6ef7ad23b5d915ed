/*
 * Lets ImageView measure normally, then raises the measured width and height to at least the
 * view's suggested minimums. The suggested minimums come from the view's minimum size and
 * background. The measured size is written again only when one of the two dimensions was raised,
 * so a layout that offers less space can be exceeded.
 */
package com.sylatix.incmobile.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that allows the measure to be greater than the constraints set by the layout.
 * This prevents images from being resized too small.
 */
public class ResizableImageView extends ImageView {
    public ResizableImageView(Context context) {
        super(context);
    }
    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ResizableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Check against the minimum height and width
        if (width < getSuggestedMinimumWidth()) {
            width = getSuggestedMinimumWidth();
        }

        if (height < getSuggestedMinimumHeight()) {
            height = getSuggestedMinimumHeight();
        }
        
        // Skips the call when nothing was raised, keeping ImageView's result.
        if (width != getMeasuredWidth() || height != getMeasuredHeight()) {
            setMeasuredDimension(width, height);
        }
    }
}
