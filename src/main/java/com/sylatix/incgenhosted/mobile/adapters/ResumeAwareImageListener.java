/*
 * Wraps an image-loading listener so that each of its four callbacks reaches the delegate
 * immediately when the host fragment is resumed. Otherwise the same call is wrapped in a Runnable
 * and handed to host.postRunnable. The callback arguments are captured as final locals, so the
 * deferred call receives exactly the uri, view and bitmap or fail reason that the loader passed
 * in.
 */
package com.sylatix.incgenhosted.mobile.adapters;

import android.graphics.Bitmap;
import android.view.View;

import com.sylatix.incmobile.common.widget.DelegateFragment;

/**
 * Image loading listener that delegates to another listener,
 * deferring the calls until the host fragment is resumed.
 */
public final class ResumeAwareImageListener implements com.nostra13.universalimageloader.core.assist.ImageLoadingListener {

    /**
     * Fragment to check for resumed state.
     */
    private DelegateFragment host;

    /**
     * Listener whose methods are called directly if resumed, otherwise via posted runnables.
     */
    private com.nostra13.universalimageloader.core.assist.ImageLoadingListener delegate;

    /**
     * Standard constructor.
     */
    public ResumeAwareImageListener(DelegateFragment host, com.nostra13.universalimageloader.core.assist.ImageLoadingListener delegate)
    {
        this.host = host;
        this.delegate = delegate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadingComplete(final String uri, final View view, final Bitmap loadedImage) {
        // Resumed state is checked at the moment the loader reports, not when the posted runnable
        // later runs.
        if (host.isResumed())
            delegate.onLoadingComplete(uri, view, loadedImage);
        else
            host.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    // The deferred call uses the captured arguments unchanged.
                    delegate.onLoadingComplete(uri, view, loadedImage);
                }
            });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadingFailed(final String uri, final View view, final com.nostra13.universalimageloader.core.assist.FailReason failReason)
    {
        // Failure callbacks follow the same resumed-or-post rule, carrying the same failReason
        // object.
        if (host.isResumed())
            delegate.onLoadingFailed(uri, view, failReason);
        else
            host.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    delegate.onLoadingFailed(uri, view, failReason);
                }
            });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadingStarted(final String uri, final View view)
    {
        // Start notifications are deferred in the same way, so any ordering between callbacks
        // depends on how the host runs posted runnables.
        if (host.isResumed())
            delegate.onLoadingStarted(uri, view);
        else
            host.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    delegate.onLoadingStarted(uri, view);
                }
            });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadingCancelled(final String uri, final View view)
    {
        // Cancellation follows the same rule.
        if (host.isResumed())
            delegate.onLoadingCancelled(uri, view);
        else
            host.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    delegate.onLoadingCancelled(uri, view);
                }
            });
    }
}
