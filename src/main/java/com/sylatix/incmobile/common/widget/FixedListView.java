/*
 * Mirrors an adapter into child views. setListAdapter moves the observer from the old adapter to
 * the new one and rebuilds, and every change or invalidation of the adapter rebuilds again. A
 * rebuild removes all rows and then asks the adapter for each position in order, offering the old
 * row at the same position when its recorded view type matches. childTypes is kept in step with
 * the children so the next rebuild can make that check.
 */
package com.sylatix.incmobile.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that does not scroll: every row of its adapter is a child of this vertical layout, so it
 * can sit inside a scrolling page. The rows are rebuilt whenever the adapter reports a change.
 */
public class FixedListView extends LinearLayout {

    private ListAdapter adapter;

    /**
     * The view type of each child, by position, so a rebuild hands a row back to the adapter only
     * for a row of the same type.
     */
    private final List<Integer> childTypes = new ArrayList<Integer>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildRows();
        }

        @Override
        public void onInvalidated() {
            rebuildRows();
        }
    };

    public FixedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the adapter's rows; null removes them all.
     */
    public void setListAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering stops the old adapter from rebuilding this view after it has been
            // replaced.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuildRows();
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    private void rebuildRows() {
        List<View> oldRows = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            oldRows.add(getChildAt(i));
        }
        List<Integer> oldTypes = new ArrayList<Integer>(childTypes);
        // Rows are detached before being offered back, because a view returned by getView must
        // have no parent when addView adds it.
        removeAllViews();
        childTypes.clear();

        if (adapter == null) {
            return;
        }
        for (int position = 0; position < adapter.getCount(); position++) {
            int type = adapter.getItemViewType(position);
            // A negative type, such as the ignore type -1, never reuses a row; e.g. the row at
            // position 2 with type 1 is reused only if the old row 2 was also type 1, and old rows
            // beyond the new count are dropped.
            View convertView = position < oldRows.size() && type >= 0 && oldTypes.get(position) == type
                    ? oldRows.get(position) : null;
            addView(adapter.getView(position, convertView, this));
            childTypes.add(type);
        }
    }
}
