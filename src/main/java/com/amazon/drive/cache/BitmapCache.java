package com.amazon.drive.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.amazon.drive.util.BitmapUtil;
import com.amazon.drive.util.Optional;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * LRU cache of bitmaps that keeps evicted mutable bitmaps for reuse.
 */
public final class BitmapCache extends LruCache<String, Bitmap> implements ReusableBitmapPool {

    /**
     * One eighth of the maximum heap is given to this cache.
     */
    private static double DEFAULT_FRACTION_OF_MEMORY_FOR_CACHE = 1 / 8.0;

    private static int BYTES_IN_KILO_BYTE = 1024;

    private final Set<SoftReference<Bitmap>> mReusableBitmaps =
            Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());

    /**
     * Runs on eviction and also on explicit removal or replacement, since the evicted flag is
     * ignored. Only mutable bitmaps are kept, because those are the only ones the pool hands out
     * for decode reuse. Soft references let the collector reclaim them under memory pressure.
     */
    @Override
    protected final void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        if (oldValue.isMutable()) {
            mReusableBitmaps.add(new SoftReference<Bitmap>(oldValue));
        }
    }

    @Override
    protected final int sizeOf(String key, Bitmap bitmap) {
        // Size is in kilobytes to match the constructor's limit. For example, 1000x1000 ARGB_8888
        // is 4,000,000 bytes, which counts as 3906. Bitmaps under 1 KB count as 0.
        return bitmap.getByteCount() / BYTES_IN_KILO_BYTE;
    }

    /**
     * Uses DEFAULT_FRACTION_OF_MEMORY_FOR_CACHE fraction of heap memory for this cache.
     * Size is in kiloBytes.
     */
    public BitmapCache() {
        // For example, a 256 MB heap is 262144 KB, giving a 32768 KB cache.
        super((int) (DEFAULT_FRACTION_OF_MEMORY_FOR_CACHE * (int) (Runtime.getRuntime().maxMemory() / BYTES_IN_KILO_BYTE)));
    }

    /**
     * Format for node's bitmap.
     *
     * @param nodeId Node Id of the item.
     * @param viewBox View box size of the bitmap.
     *
     * @return Format for cache key.
     */
    public static String getKey(String nodeId, int viewBox) {
        return String.format("%s_%d", nodeId, viewBox);
    }

    @Override
    public final Optional<Bitmap> pollReusableBitmap(BitmapFactory.Options options) {
        Bitmap item;
        // Iterating a synchronized set requires holding its lock by hand. Cleared references are
        // pruned while scanning. A matched bitmap is removed so it is never handed to two decodes.
        synchronized (mReusableBitmaps) {
            final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
            while (iterator.hasNext()) {
                item = iterator.next().get();
                if (item == null) {
                    iterator.remove();
                } else if (BitmapUtil.canUseForInBitmap(item, options)) {
                    iterator.remove();
                    return Optional.of(item);
                }
            }
        }
        return Optional.absent();
    }
}
