/*
 * Declares what each card-control section supplies: a key, title and description, and a view that
 * createView builds inside a parent and releaseViews drops. It also covers change notification
 * through SectionListener, validation, change detection, applying edits, and saving state into a
 * shared Bundle.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface for card controls sections.
 */
public interface Section {
    interface SectionListener {
        void onChanged();
    }

    String getKey();

    String getTitle();

    String getDescription();

    View getView();

    void setListener(SectionListener listener);

    void createView(ViewGroup _rootView, Fragment _fragment);

    void releaseViews();

    boolean validate();

    boolean isChanged();

    void applyChanges();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void saveState(Bundle _out);

    void destroy();
}
