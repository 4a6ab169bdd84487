package com.amazon.boombox.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.amazon.boombox.Attributes;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one frame of a lenticular image: one JPEG holding its frames side by side, each frame as
 * tall as the image and square. A controller chooses the frame through {@link #setPosition}.
 */
public class LenticularView extends View {
    private static final String TAG = LenticularView.class.getSimpleName();

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mSource = new Rect();
    private final Rect mDestination = new Rect();
    private Bitmap mBitmap;
    private Uri mUri;
    private float mPosition = 0.5f;

    public LenticularView(final Context context) {
        this(context, null);
    }

    public LenticularView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            final String uri = attrs.getAttributeValue(Attributes.PACKAGE_NAME, Attributes.ATTR_URI);
            if (uri != null) {
                setUri(Uri.parse(uri));
            }
        }
    }

    /**
     * Number of square frames in a strip of the given size; at least one.
     */
    public static int frameCount(final int width, final int height) {
        return height <= 0 ? 1 : Math.max(1, width / height);
    }

    /**
     * The frame shown at a position from 0 (first frame) to 1 (last frame); positions outside are
     * held at the ends.
     */
    public static int frameIndex(final float position, final int frameCount) {
        final float clamped = Math.max(0f, Math.min(1f, position));
        return Math.round(clamped * (frameCount - 1));
    }

    /**
     * Decodes the image in the background; the view shows it once decoded.
     */
    public void setUri(final Uri uri) {
        mUri = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    final InputStream in = getContext().getContentResolver().openInputStream(uri);
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "Could not read lenticular image " + uri, e);
                }
                final Bitmap decoded = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(mUri)) {
                            mBitmap = decoded;
                            invalidate();
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Chooses the frame shown: 0 is the first, 1 the last.
     */
    public void setPosition(final float position) {
        if (frameIndex(position, getFrameCount()) != getFrameIndex()) {
            invalidate();
        }
        mPosition = position;
    }

    public int getFrameCount() {
        return mBitmap == null ? 1 : frameCount(mBitmap.getWidth(), mBitmap.getHeight());
    }

    public int getFrameIndex() {
        return frameIndex(mPosition, getFrameCount());
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        final int frameWidth = mBitmap.getWidth() / getFrameCount();
        final int left = getFrameIndex() * frameWidth;
        mSource.set(left, 0, left + frameWidth, mBitmap.getHeight());
        // Fit the frame into the view, centred, keeping its aspect ratio.
        final float scale = Math.min((float) getWidth() / frameWidth, (float) getHeight() / mBitmap.getHeight());
        final int width = Math.round(frameWidth * scale);
        final int height = Math.round(mBitmap.getHeight() * scale);
        final int x = (getWidth() - width) / 2;
        final int y = (getHeight() - height) / 2;
        mDestination.set(x, y, x + width, y + height);
        canvas.drawBitmap(mBitmap, mSource, mDestination, mPaint);
    }
}
