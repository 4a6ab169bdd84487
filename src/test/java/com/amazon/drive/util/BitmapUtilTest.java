/*
 * Writes a 400 by 300 PNG to a temporary file and checks the sample sizes BitmapUtil picks for two
 * view boxes, along with the unsampled bounds it reads back.
 */
package com.amazon.drive.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.BitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Thumbnails are decoded at the largest power-of-two sample size that still covers the view box. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapUtilTest {
    @Test
    public void sampleSizeKeepsTheImageAtLeastAsLargeAsTheViewBox() throws Exception {
        final File file = File.createTempFile("image", ".png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
        // Sampling by 2 gives 200 by 150, and both sides are still at least 100. Sampling by 4
        // would give 100 by 75, with the height below the box, so 2 is the largest that fits.
        assertEquals(2, BitmapUtil.getBitmapOptions(file.getPath(), 100, 100).inSampleSize);
        // A 300 box is larger than both 400/2 = 200 and 300/2 = 150, so no sampling is possible.
        assertEquals(1, BitmapUtil.getBitmapOptions(file.getPath(), 300, 300).inSampleSize);
        // These bounds are read from the file as stored, so the width is the full 400.
        final BitmapFactory.Options bounds = BitmapUtil.getUnsampledDecodeBounds(file.getPath());
        assertEquals(400, bounds.outWidth);
        file.delete();
    }
}
