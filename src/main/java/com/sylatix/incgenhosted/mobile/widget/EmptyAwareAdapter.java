/*
 * Supplies two extra row views to the DataListActivity base. The footer view is the empty_row
 * layout showing the subclass's message, and the empty view is the more_row layout.
 */
package com.sylatix.incgenhosted.mobile.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylatix.incgenhosted.mobile.R;
import com.sylatix.incmobile.common.cache.DataListActivity;

public abstract class EmptyAwareAdapter<T> extends DataListActivity<T> {


    @Override
    protected final View createFooterView(ViewGroup parent) {
        View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_row, parent, false);
        TextView text = (TextView) emptyView.findViewById(R.id.empty_text);
        text.setText(getEmptyMessageId());
        return emptyView;
    }


    @Override
    protected final View createEmptyView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.more_row, parent, false);
    }


    /**
     * Must return a string resource id, since it is passed to TextView.setText(int).
     */
    protected abstract int getEmptyMessageId();

}
