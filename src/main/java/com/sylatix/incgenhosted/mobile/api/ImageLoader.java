/*
 * Wraps the Universal Image Loader singleton for card images. The constructor configures it, each
 * load method builds display options and passes a TimedImageListener, and that listener reports
 * timings through the injected AnalyticsManager before forwarding events to an optional caller
 * listener. Images are cached on disc without a size limit.
 */
package com.sylatix.incgenhosted.mobile.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sylatix.incgenhosted.mobile.AppResources;
import com.sylatix.incgenhosted.mobile.analytics.AnalyticsManager;

/**
 * Every load goes through the shared UIL ImageLoader instance and is timed for analytics under a
 * fixed label.
 */
@Singleton
public class ImageLoader {

    @Inject
    private AnalyticsManager analytics;

    @Inject
    public ImageLoader(Context context, ApiClient api) {
        // The disc cache lives in the app's cache directory, and images are downloaded with the
        // API client's HttpClient, so image requests share that client.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .discCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(context)))
                .imageDownloader(new HttpClientImageDownloader(context, api.getHttpClient())).build();
        // Initialising the global instance here means the static display and clearCache helpers
        // need this constructor to have run first.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    /**
     * Real card images show a loading drawable and fall back to the default card drawable. They
     * are cached in memory, virtual card images are not.
     */
    public final void loadRealCardImage(String url, ImageView imageView) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(AppResources.DrawableRes.ic_card_loading)
                .showImageOnFail(AppResources.DrawableRes.ic_card_default)
                .imageScaleType(ImageScaleType.NONE).cacheInMemory(true).cacheOnDisc().build();
        display(url, imageView, options, new TimedImageListener("Retrieve Real Card Image", null));
    }

    public final void loadVirtualCardImage(String url, ImageView imageView, ImageLoadingListener listener) {
        // Unlike real cards there is no stub image while loading and the result is not kept in
        // memory, so each display reads from the disc cache or the network.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(AppResources.DrawableRes.ic_large_card_blank)
                .imageScaleType(ImageScaleType.NONE).cacheInMemory(false).cacheOnDisc().build();
        // the timed listener records the load and forwards to the caller's listener
        display(url, imageView, options, new TimedImageListener("Retrieve Virtual Card Image", listener));
    }

    /**
     * Only the memory cache is cleared; files in the unlimited disc cache stay.
     */
    public static void clearCache() {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
    }

    private final class TimedImageListener implements ImageLoadingListener {

        private final String label;
        /**
         * Captured when the listener is built, just before displayImage is called, so the measured
         * time includes queueing as well as download.
         */
        private final long startTime;
        private final ImageLoadingListener delegate;

        public TimedImageListener(String label, ImageLoadingListener delegate) {
            this.label = label;
            this.delegate = delegate;
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public final void onLoadingCancelled(String s, View view) {
            // Cancellations are not tracked, only forwarded.
            if (delegate != null) delegate.onLoadingCancelled(s, view);
        }

        @Override
        public final void onLoadingFailed(String s, View view, FailReason failReason) {
            // Every failure is tracked with its cause, however long it took.
            analytics.trackServerCall(label, startTime, false, failReason.getCause());
            if (delegate != null) delegate.onLoadingFailed(s, view, failReason);
        }

        @Override
        public final void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // For example a load finishing 400 ms after start is not tracked, while one finishing
            // after 1500 ms is.
            if (System.currentTimeMillis() - startTime >= 1000) // only loads of at least one second are recorded
                analytics.trackServerCall(label, startTime, true, null);
            if (delegate != null) delegate.onLoadingComplete(s, view, bitmap);
        }

        @Override
        public final void onLoadingStarted(String s, View view) {
            if (delegate != null) delegate.onLoadingStarted(s, view);
        }
    }

    private static void display(String imageUrl, ImageView imageView, DisplayImageOptions options, ImageLoadingListener imageListener) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, imageView, options, imageListener);
    }
}
