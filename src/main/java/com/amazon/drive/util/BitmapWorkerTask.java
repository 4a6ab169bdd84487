/*
 * Decodes the first file passed to execute into a bitmap on a background thread. It then shows the
 * bitmap in an ImageView held by weak reference and can attach an optional animation.
 */
package com.amazon.drive.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Loads a {@link Bitmap} from a file in the background
 */
public class BitmapWorkerTask extends AsyncTask<File, Void, Bitmap> {
    private final WeakReference<ImageView> mImageViewReference;
    private final Optional<Animation> mAnimation;

    public BitmapWorkerTask(final ImageView imageView) {
        this(imageView, Optional.<Animation> absent());
    }

    public BitmapWorkerTask(final ImageView imageView, final Optional<Animation> animation) {
        mImageViewReference = new WeakReference<ImageView>(imageView);
        mAnimation = animation;
    }

    @Override
    protected Bitmap doInBackground(final File... params) {
        // Executing with no files yields null, which onPostExecute ignores.
        if (params.length < 1) {
            return null;
        }
        // Unlike the node thumbnail loader, this offers no pooled bitmap for reuse.
        return BitmapUtil.decodeFile(params[0].getAbsolutePath(), Optional.<Bitmap>absent());
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        if (mImageViewReference == null || bitmap == null) {
            return;
        }
        final ImageView imageView = mImageViewReference.get();
        // The view may have been collected while decoding, in which case the bitmap is dropped.
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
            if (mAnimation.mHasValue) {
                imageView.setAnimation(mAnimation.get());
            }
        }
    }
}
