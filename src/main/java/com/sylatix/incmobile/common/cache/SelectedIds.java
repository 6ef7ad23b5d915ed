package com.sylatix.incmobile.common.cache;

import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks selected row ids for one list adapter and asks it to redraw on each change; moving to a
 * different adapter forgets the whole selection.
 */
public final class SelectedIds {
    private BaseAdapter adapter;
    private Set<Long> selectedIds = new HashSet<>();

    public final void setAdapter(BaseAdapter adapter) {
        // Passing the same adapter again keeps the selection.
        if (this.adapter != adapter) {
            selectedIds.clear();
        }

        this.adapter = adapter;
    }

    public final boolean isSelected(long id) {
        return selectedIds.contains(id);
    }

    public final void select(long id) {
        // The adapter redraws even when the id was already selected, since the set ignores
        // duplicates silently.
        selectedIds.add(id);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void deselect(long id) {
        selectedIds.remove(id);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
