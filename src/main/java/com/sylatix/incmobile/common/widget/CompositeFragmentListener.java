/*
 * One injected instance passes each host and fragment event on to every listener given to
 * addListener, in the order they were added.
 */
package com.sylatix.incmobile.common.widget;

import android.content.Intent;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class CompositeFragmentListener implements FragmentListener {

    /**
     * An ArrayList with no duplicate check and no removal: a listener added twice is called twice.
     * Adding a listener from inside a dispatch loop makes the for-each iterator throw
     * ConcurrentModificationException.
     */
    private List<FragmentListener> listeners = new ArrayList<FragmentListener>();

    @Override
    public final void onHostResumed(final ActivityHost host, final Intent intent) {
        for (FragmentListener l : listeners) {
            l.onHostResumed(host, intent);
        }
    }

    @Override
    public final void onHostPaused(final ActivityHost host) {
        for (FragmentListener l : listeners) {
            l.onHostPaused(host);
        }
    }

    @Override
    public final void onFragmentAttached(final DelegateFragment frag) {
        for (FragmentListener l : listeners) {
            l.onFragmentAttached(frag);
        }
    }

    @Override
    public final void onFragmentDetached(final DelegateFragment frag) {
        for (FragmentListener l : listeners) {
            l.onFragmentDetached(frag);
        }
    }

    @Override
    public final void onHostStopped() {
        for (FragmentListener l : listeners) {
            l.onHostStopped();
        }
    }

    public final void addListener(final FragmentListener l) {
        listeners.add(l);
    }
}
