package com.amazon.drive.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files, sampled down to a view box and written into a reused bitmap where one fits.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** Reads only the image's size: the returned options' outWidth and outHeight, sample size 1. */
    public static BitmapFactory.Options getUnsampledDecodeBounds(final String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        return options;
    }

    /**
     * Options that decode the image at the largest power-of-two sample size that still leaves it
     * at least {@code width} by {@code height}.
     */
    public static BitmapFactory.Options getBitmapOptions(final String path, final int width, final int height) {
        final BitmapFactory.Options options = getUnsampledDecodeBounds(path);
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        return options;
    }

    public static Bitmap decodeFile(final String path, final Optional<Bitmap> reusableBitmap) {
        return decodeFile(getUnsampledDecodeBounds(path), path, reusableBitmap.orElse(null));
    }

    /**
     * Decodes with {@code options}, into {@code reusableBitmap} when it is not null. If the image
     * does not fit into it, a new bitmap is decoded instead.
     */
    public static Bitmap decodeFile(final BitmapFactory.Options options, final String path,
                                    final Bitmap reusableBitmap) {
        options.inMutable = true;
        options.inBitmap = reusableBitmap;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (IllegalArgumentException e) {
            options.inBitmap = null;
            return BitmapFactory.decodeFile(path, options);
        }
    }

    /** Whether the image described by {@code options} fits into {@code candidate}'s memory. */
    public static boolean canUseForInBitmap(final Bitmap candidate, final BitmapFactory.Options options) {
        final int sampleSize = Math.max(1, options.inSampleSize);
        final long width = options.outWidth / sampleSize;
        final long height = options.outHeight / sampleSize;
        return candidate.isMutable() && width * height * bytesPerPixel(candidate.getConfig())
                <= candidate.getAllocationByteCount();
    }

    private static int bytesPerPixel(final Bitmap.Config config) {
        if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2;
        }
        return 4;
    }
}
