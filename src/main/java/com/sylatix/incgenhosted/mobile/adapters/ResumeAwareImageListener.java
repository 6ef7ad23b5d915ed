package com.sylatix.incgenhosted.mobile.adapters;

import android.graphics.Bitmap;
import android.view.View;

import com.sylatix.incmobile.common.widget.DelegateFragment;

/**
 * Image loading listener that delegates to another listener,
 * deferring the calls until the host fragment is resumed.
 */
public final class ResumeAwareImageListener implements com.b.a.b.a.c {

    /**
     * Fragment to check for resumed state.
     */
    private DelegateFragment host;

    /**
     * Listener whose methods are called directly if resumed, otherwise via posted runnables.
     */
    private com.b.a.b.a.c delegate;

    /**
     * Standard constructor.
     */
    public ResumeAwareImageListener(DelegateFragment host, com.b.a.b.a.c delegate)
    {
        // host and delegate are not checked for null and are used on every callback.
        this.host = host;
        this.delegate = delegate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void a(final String uri, final View view, final Bitmap loadedImage) {
        // When resumed, the call goes straight to the delegate on the current thread. Otherwise it
        // is posted to the host with the same arguments, and every callback below follows this
        // pattern.
        if (host.isResumed())
            delegate.a(uri, view, loadedImage);
        else
            host.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    delegate.a(uri, view, loadedImage);
                }
            });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void a(final String uri, final View view, final com.b.a.b.a.a_2 failReason)
    {
        if (host.isResumed())
            delegate.a(uri, view, failReason);
        else
            host.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    delegate.a(uri, view, failReason);
                }
            });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void a(final String uri, final View view)
    {
        if (host.isResumed())
            delegate.a(uri, view);
        else
            host.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    delegate.a(uri, view);
                }
            });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void b(final String uri, final View view)
    {
        if (host.isResumed())
            delegate.b(uri, view);
        else
            host.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    delegate.b(uri, view);
                }
            });
    }
}
