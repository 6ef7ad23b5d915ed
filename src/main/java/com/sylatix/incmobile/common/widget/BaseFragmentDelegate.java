/*
 * Tracks whether its fragment is resumed. Resuming sets the flag, reports the fragment as attached
 * to the injected CompositeFragmentListener and runs the actions queued while it was not resumed.
 * Pausing clears the flag and reports the detach, and destroying drops the queue and the fragment
 * reference.
 */
package com.sylatix.incmobile.common.widget;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * One per fragment: tells the listeners' hub when the fragment comes to the front or leaves it,
 * and holds posted runs until the fragment is resumed.
 */
public final class BaseFragmentDelegate {
    @Inject
    private CompositeFragmentListener fragmentListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<Runnable>();
    private DelegateFragment fragment;
    private boolean resumed = false;

    public void onFragmentCreated(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Fires the attach here rather than on create: fragments fill their arguments after create.
     */
    public void onFragmentResumed() {
        resumed = true;
        fragmentListener.onFragmentAttached(fragment);
        // The queue is copied and cleared before running, so a run that posts again cannot change
        // the list being iterated; while resumed, such a post goes to the handler.
        List<Runnable> runs = new ArrayList<Runnable>(pending);
        pending.clear();
        for (Runnable run : runs) {
            run.run();
        }
    }

    public void onFragmentPaused() {
        resumed = false;
        fragmentListener.onFragmentDetached(fragment);
    }

    public void onFragmentDestroyed() {
        // Queued runs are dropped here, so an action posted to a fragment that never resumes again
        // never runs.
        pending.clear();
        fragment = null;
    }

    /**
     * Runs the action once the fragment is resumed.
     */
    public void post(Runnable action) {
        if (resumed) {
            // Even while resumed, the action is posted to the main looper rather than run inline.
            handler.post(action);
        } else {
            pending.add(action);
        }
    }
}
