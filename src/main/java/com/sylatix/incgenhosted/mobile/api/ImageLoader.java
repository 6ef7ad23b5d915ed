package com.sylatix.incgenhosted.mobile.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.c;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.AppResources;
import com.sylatix.incgenhosted.mobile.analytics.AnalyticsManager;

/**
 * Every load goes through the shared instance from d_2.a() and is timed for analytics under a
 * fixed label.
 */
public class ImageLoader {

    @Inject
    private AnalyticsManager analytics;

    @Inject
    public ImageLoader(Context context, ApiClient api) {
        // Image downloads use the ApiClient's HTTP client, not a separate one.
        e_2 config = new e_2.a_2(context)
                .a(new com.b.a.a.a.a.c(com.b.a.c.d.b(context)))
                .a(new com.b.a.b.d.b(context, api.getHttpClient())).a();
        // The config goes to the same shared instance that display and clearCache use.
        d_2.a().a(config);
    }

    /**
     * Real card images show a loading drawable and fall back to the default card drawable. They
     * pass a(true) where virtual card images pass a(false).
     */
    public final void loadRealCardImage(String url, ImageView imageView) {
        c_2 options = new c_2.a_2().a(AppResources.DrawableRes.ic_card_loading)
                .b(AppResources.DrawableRes.ic_card_default)
                .a(com.b.a.b.a.d.NONE).a(true).a().b();
        display(url, imageView, options, new TimedImageListener("Retrieve Real Card Image", null));
    }

    /**
     * listener may be null, because TimedImageListener checks before forwarding.
     */
    public final void loadVirtualCardImage(String url, ImageView imageView, c listener) {
        c_2 options = new c_2.a_2().b(AppResources.DrawableRes.ic_large_card_blank)
                .a(com.b.a.b.a.d.NONE).a(false).a().b();
        // the timed listener records the load and forwards to the caller's listener
        display(url, imageView, options, new TimedImageListener("Retrieve Virtual Card Image", listener));
    }

    /**
     * Static because it reaches the shared instance directly, without an ImageLoader.
     */
    public static void clearCache() {
        d_2.a().b();
    }

    /**
     * Timing starts when the listener is built, just before display is called. Every callback is
     * forwarded to the optional delegate.
     */
    private final class TimedImageListener implements c {

        private final String label;
        private final long startTime;
        private final c delegate;

        public TimedImageListener(String label, c delegate) {
            this.label = label;
            this.delegate = delegate;
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public final void b(String s, View view) {
            if (delegate != null) delegate.b(s, view);
        }

        @Override
        public final void a(String s, View view, com.b.a.b.a.a_2 failReason) {
            // Failures are recorded whatever their duration.
            analytics.trackServerCall(label, startTime, failReason.a());
            if (delegate != null) delegate.a(s, view, failReason);
        }

        @Override
        public final void a(String s, View view, Bitmap bitmap) {
            if (System.currentTimeMillis() - startTime >= 1000) // only loads of at least one second are recorded
                analytics.trackServerCall(label, startTime, null);
            if (delegate != null) delegate.a(s, view, bitmap);
        }

        @Override
        public final void a(String s, View view) {
            if (delegate != null) delegate.a(s, view);
        }
    }

    private static void display(String imageUrl, ImageView imageView, c_2 options, c imageListener) {
        d_2.a().a(imageUrl, imageView, options, imageListener);
    }
}
