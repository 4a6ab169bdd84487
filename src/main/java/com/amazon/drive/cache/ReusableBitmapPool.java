package com.amazon.drive.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amazon.drive.util.Optional;

/**
 * Pool of bitmaps that can be reused when decoding.
 */
public interface ReusableBitmapPool {
      /**
       * Returns absent when no pooled bitmap fits the given decode options.
       */
      public Optional<Bitmap> pollReusableBitmap(BitmapFactory.Options options);
}
