package com.amazon.drive.ui;

import android.graphics.Bitmap;

import com.amazon.drive.application.ApplicationScope;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Blurs a placeholder image: it is shrunk by {@link #SCALE} and each pixel becomes the mean of the
 * pixels within {@link #RADIUS} of it, across and then down.
 */
public final class FastBlurTransformation extends BitmapTransformation {

    private static final int SCALE = 4;
    private static final int RADIUS = 4;
    private static FastBlurTransformation sInstance;

    private FastBlurTransformation(final BitmapPool bitmapPool) {
        super(bitmapPool);
    }

    public static synchronized FastBlurTransformation getInstance() {
        if (sInstance == null) {
            sInstance = new FastBlurTransformation(Glide.get(ApplicationScope.mContext).getBitmapPool());
        }
        return sInstance;
    }

    @Override
    protected Bitmap transform(final BitmapPool pool, final Bitmap toTransform, final int outWidth, final int outHeight) {
        final int width = Math.max(1, toTransform.getWidth() / SCALE);
        final int height = Math.max(1, toTransform.getHeight() / SCALE);
        final Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
        final int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        blur(pixels, width, height, 1, width);
        blur(pixels, height, width, width, 1);
        final Bitmap result = small != toTransform && small.isMutable() ? small : small.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Box-blurs {@code lines} lines of {@code length} pixels; {@code step} is the distance of two
     * pixels of a line in the array, {@code lineStep} that of two lines.
     */
    static void blur(final int[] pixels, final int length, final int lines, final int step, final int lineStep) {
        final int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < length; i++) {
                final int from = Math.max(0, i - RADIUS);
                final int to = Math.min(length - 1, i + RADIUS);
                final int count = to - from + 1;
                int a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    a += line[j] >>> 24;
                    r += (line[j] >> 16) & 0xff;
                    g += (line[j] >> 8) & 0xff;
                    b += line[j] & 0xff;
                }
                pixels[l * lineStep + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }

    @Override
    public String getId() {
        return FastBlurTransformation.class.getName();
    }
}
