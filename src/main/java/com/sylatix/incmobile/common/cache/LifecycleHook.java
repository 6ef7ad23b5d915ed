package com.sylatix.incmobile.common.cache;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

/**
 * Hook that can be introduced into various list fragment lifecycles to specialize it or provide additional features. The
 * hooking callbacks are called from the enclosing fragment's lifecycle methods.
 */
public abstract class LifecycleHook {

    /**
     * Every callback is empty by default, so a hook overrides only what it needs.
     */
    public void onCreate() {}

    public void onViewCreated(View view, Bundle savedInstanceState) {}

    public void onCreateMenu(Menu menu, MenuInflater inflater) {}

    public void onPrepareMenu(Menu menu) {}

    public void onDestroyView() {}

    /**
     * DataListFragment clears its hook list right after calling this.
     */
    public void onDestroy() {}

}
