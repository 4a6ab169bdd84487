/*
 * Shows the thumbnail for a node id or local file path in an ImageView. load checks the memory
 * cache at the requested size first. On a miss it shows any cached copy at the other standard
 * size, then starts a node or local worker task on the given executor. The task's result comes
 * back through onBitmapLoaded, which shows it, caches it and may fade it in. load picks the worker
 * from mSourceType, so that must be set first; loadNode sets it to Node. clear resets the loader
 * and cancels an unfinished task before the loader is reused.
 */
package com.amazon.drive.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cache.BitmapCache;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.task.BitmapWorkerTask;
import com.amazon.drive.task.FolderViewNodeBitmapWorkerTask;
import com.amazon.drive.task.LocalBitmapWorkerTask;
import com.amazon.drive.util.Optional;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Coordinates the loading and display of a thumbnail.
 */
public class ThumbnailLoader implements BitmapWorkerTask.Listener
{
    private static final String
            METRIC_SOURCE = ThumbnailLoader.class.getSimpleName(),
            TAG = ThumbnailLoader.class.getSimpleName();
    /**
     * The grid and list thumbnail sizes, read from resources when the class loads, so
     * ApplicationScope.mContext must already be set by then.
     */
    private static final int[] ALTERNATE_VIEW_BOXES =
        {
            (int)ApplicationScope.mContext.getResources().getDimension(R.dimen.grid_view_thumbnail_size),
            (int)ApplicationScope.mContext.getResources().getDimension(R.dimen.folders_list_row_thumbnail_size)
        };

    public ImageView mThumbnail;
    public SourceType mSourceType;
    private boolean mAlternativeViewBoxSet = false;
    private int mViewBox;
    private String mKey;
    private BitmapWorkerTask mBitmapTask;
    private Optional<ImageView> mOverlay;
    private final BitmapCache mBitmapCache;
    private final MetricsReporter mMetricsReporter;
    private final String mMetricSuffix;
    private final ThreadPoolExecutor mThumbnailExecutor;

    /**
     * @param viewBox Size of the thumbnail to load
     * @param bitmapCache BitmapCache instance to be used
     * @param thumbnailExecutor ThreadPoolExecutor to run
     * @param metricSuffix Suffix to append to metrics to identify component owning ThumbnailLoader.
     */
    public ThumbnailLoader(final int viewBox, final BitmapCache bitmapCache, final ThreadPoolExecutor thumbnailExecutor,
            final String metricSuffix) {
        mViewBox = viewBox;
        mBitmapCache = bitmapCache;
        mThumbnailExecutor = thumbnailExecutor;
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        mMetricSuffix = metricSuffix;
    }

    public final void loadNode(final String key, final ImageView imageView, final Optional<ImageView> overlay) {
        mSourceType = SourceType.Node;
        mThumbnail = imageView;
        load(key, imageView, overlay);
    }

    public final void load(final String key, final ImageView thumbnail, final Optional<ImageView> overlay) {
        mKey = key;
        mOverlay = overlay;
        // Cache keys combine the key with a view box, so each size of one thumbnail is stored
        // separately.
        final Bitmap thumb = (Bitmap)mBitmapCache.get(BitmapCache.getKey(mKey, mViewBox));
        if (thumb != null) {
            setThumbnail(thumbnail, thumb);
            // A cache hit records a display time of 0 ms and a THUMB_MEM_CACHE_HIT count of 0; a
            // miss records a count of 1 below.
            mMetricsReporter.recordTiming(METRIC_SOURCE, Metric.THUMB_DISPLAY_TIME + mMetricSuffix, 0L, TimeUnit.MILLISECONDS);
            mMetricsReporter.recordCount(METRIC_SOURCE, Metric.THUMB_MEM_CACHE_HIT + mMetricSuffix, 0L);
        } else {
            mMetricsReporter.recordCount(METRIC_SOURCE, Metric.THUMB_MEM_CACHE_HIT + mMetricSuffix, 1L);
            final Optional<Bitmap> alternateViewBox = checkForAlternateViewBox();
            if (alternateViewBox.mHasValue) {
                setThumbnail(thumbnail, alternateViewBox.get());
                // A bitmap is now on screen, so onBitmapLoaded won't fade in over it.
                mAlternativeViewBoxSet = true;
            }
            if (mSourceType == SourceType.Node) {
                mBitmapTask = new FolderViewNodeBitmapWorkerTask(mKey, mViewBox, mBitmapCache, this);
            } else if (mSourceType == SourceType.Local) {
                mBitmapTask = new LocalBitmapWorkerTask(new File(mKey), mViewBox, mBitmapCache, this);
            }
            // The task calls back into onBitmapLoaded when it finishes.
            mBitmapTask.executeOnExecutor(mThumbnailExecutor);
        }
    }

    public final void clear() {
        // Clear local
        mKey = null;
        mOverlay = null;
        mAlternativeViewBoxSet = false;

        // Stop task
        mSourceType = null;
        // Only an unfinished task is cancelled, so a late result can't overwrite the image of a
        // reused view.
        if (mBitmapTask != null && mBitmapTask.getStatus() != AsyncTask.Status.FINISHED) {
            mBitmapTask.cancel(true);
        }
        mBitmapTask = null;
    }

    @Override
    public final void onBitmapLoaded(final Bitmap bitmap, final long loadTime) {
        // A null bitmap is ignored; mThumbnail is only set by loadNode.
        if (bitmap != null && mThumbnail != null) {
            setThumbnail(mThumbnail, bitmap);
            mMetricsReporter.recordTiming(METRIC_SOURCE, Metric.THUMB_DISPLAY_TIME + mMetricSuffix, loadTime, TimeUnit.MILLISECONDS);
            // Stored under the requested view box, so later loads of the same key at this size hit
            // the cache.
            mBitmapCache.put(BitmapCache.getKey(mKey, mViewBox), bitmap);
            // Only animate if we have not set a bitmap already AND we actually had to create the bitmap.
            if (!mAlternativeViewBoxSet && loadTime >= 30) {
                final Animation anim = AnimationUtils.loadAnimation(ApplicationScope.mContext, R.anim.image_fade_in);
                mThumbnail.setAnimation(anim);
                if (mOverlay.mHasValue) {
                    // The overlay gets the same animation, so it fades together with the
                    // thumbnail.
                    mOverlay.get().setAnimation(anim);
                }
            }
        }
    }

    /**
     * The overlay, when present, is only made visible together with a thumbnail.
     */
    private void setThumbnail(final ImageView thumbnail, final Bitmap bitmap) {
        thumbnail.setVisibility(View.VISIBLE);
        thumbnail.setImageBitmap(bitmap);
        if (mOverlay.mHasValue) {
            mOverlay.get().setVisibility(View.VISIBLE);
        }
    }

    private Optional<Bitmap> checkForAlternateViewBox() {
        // Other sizes are tried in array order, skipping the requested one, and the first hit
        // wins; a grid-size request, for example, only checks the list size.
        for (final int vb : ALTERNATE_VIEW_BOXES) {
            if (vb != mViewBox) {
                final Bitmap altBitmap = (Bitmap)mBitmapCache.get(BitmapCache.getKey(mKey, vb));
                if (altBitmap != null) {
                    return Optional.of(altBitmap);
                }
            }
        }
        return Optional.absent();
    }

    public enum SourceType {
        Node, Local;
    }
}
