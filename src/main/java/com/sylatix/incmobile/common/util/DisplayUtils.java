/*
 * Converts density-independent sizes to whole pixels using the context's display metrics.
 */
package com.sylatix.incmobile.common.util;

import android.content.Context;
import android.util.TypedValue;

public final class DisplayUtils {

    /**
     * Pixels for the given density-independent pixels on this screen, rounded, e.g. 20 dp gives
     * 30 px at 1.5 density.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

}
