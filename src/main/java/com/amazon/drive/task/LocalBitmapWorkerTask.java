package com.amazon.drive.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;

import com.amazon.drive.cache.ReusableBitmapPool;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.ui.FileContentTypeMapper;
import com.amazon.drive.util.BitmapUtil;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * Bitmap worker task that loads a bitmap from a local source on the file system. This task also supports both pictures
 * and videos. For videos, a thumbnail of the video is used as a static image. Pictures are decoded with the help of a
 * reusable bitmap from the pool.
 */
public final class LocalBitmapWorkerTask extends BitmapWorkerTask {

  private final File mSource;
  private final int mViewBox;

  private Metric mDisplayTimeMetric;

  /**
   * Creates a new bitmap worker task that will load a bitmap from a specified file path. The bitmap will be decoded
   * inside decodeSource() according to the view box. The view box should be set larger than required to avoid upscaling
   * the bitmap in the view.
   *
   * @param source path to the bitmap source
   * @param bitmapPool a pool of reusable bitmaps
   * @param viewBox the size of the potential view to optimize decoding
   * @param bitmapDisplayer callback for a decoded bitmap
   */
  public LocalBitmapWorkerTask(File source, int viewBox, ReusableBitmapPool bitmapPool,
      Listener bitmapDisplayer) {
    super(bitmapPool, bitmapDisplayer);
    this.mSource = source;
    this.mViewBox = viewBox;
  }

  @Override
  public final File getBitmapSource() {
    return mSource;
  }

  @Override
  public final Bitmap decodeSource(final File source) {
    final String extension = FilenameUtils.getExtension(source.getName());
    final FileContentTypeMapper.ContentType mediaType = FileContentTypeMapper.getContentType(extension);
    final Bitmap bitmap;
    // The media type is judged by extension only. Anything not mapped to VIDEO, including unknown
    // extensions, is decoded as a picture.
    if (mediaType == FileContentTypeMapper.ContentType.VIDEO) {
      // The metric is set during decoding, so it is null until decodeSource has run.
      mDisplayTimeMetric = Metric.THUMB_DISPLAY_TIME_LOCAL_VIDEO;
      // Video thumbnails ignore the view box and the bitmap pool. createVideoThumbnail returns
      // null when it cannot read the file.
      bitmap = ThumbnailUtils.createVideoThumbnail(source.getPath(), Thumbnails.MINI_KIND);
    } else {
      mDisplayTimeMetric = Metric.THUMB_DISPLAY_TIME_LOCAL_PHOTO;
      // The options come from the file's bounds and a square view box of mViewBox by mViewBox.
      final BitmapFactory.Options options = BitmapUtil.getBitmapOptions(source.getAbsolutePath(), mViewBox,
          mViewBox);
      // The pooled bitmap is matched to these options so decoding can write into it.
      final Bitmap reusableBitmap = getReusableBitmap(options).orElse(null);
      bitmap = BitmapUtil.decodeFile(options, source.getPath(), reusableBitmap);
    }
    return bitmap;
  }

  @Override
  public final Metric getDisplayTimeMetric() {
    return mDisplayTimeMetric;
  }
}
