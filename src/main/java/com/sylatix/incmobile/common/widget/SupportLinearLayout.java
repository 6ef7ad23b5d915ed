/*
 * Switches off instance-state saving and restoring for this layout and its children when the
 * parent hierarchy dispatches them, once disableStateSaving is called. The flag is checked in the
 * two dispatch overrides. Calling saveHierarchyState or restoreHierarchyState on this layout
 * directly still saves or restores, because they call the LinearLayout dispatch methods and bypass
 * the flag check.
 */
package com.sylatix.incmobile.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

/**
 * A {@link LinearLayout} which supports {@link #disableStateSaving()}.
 * <p>
 * If state saving is disabled, the saving of its children's states is disabled as well.
 */
public class SupportLinearLayout extends LinearLayout {
    /**
     * One-way: nothing in this class turns saving back on.
     */
    private boolean stateSavingEnabled = true;

    public SupportLinearLayout(Context context) {
        super(context);
    }

    public SupportLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public SupportLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Disables state saving of the view and its children.
     *
     * @see #saveHierarchyState(SparseArray)
     * @see #restoreHierarchyState(SparseArray)
     */
    public final void disableStateSaving() {
        stateSavingEnabled = false;
    }

    @Override
    public void saveHierarchyState(SparseArray<Parcelable> container) {
        // Calls the parent class's dispatch so that an explicit save on this layout ignores
        // stateSavingEnabled.
        super.dispatchSaveInstanceState(container);
    }

    @Override
    public void restoreHierarchyState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Saves started from the view hierarchy stop here when disabled, so no child of this
        // layout writes into the container.
        if (stateSavingEnabled) {
            super.dispatchSaveInstanceState(container);
        }
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        if (stateSavingEnabled) {
            super.dispatchRestoreInstanceState(container);
        }
    }
}
