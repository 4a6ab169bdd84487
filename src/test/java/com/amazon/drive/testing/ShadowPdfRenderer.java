/*
 * A Robolectric shadow for PdfRenderer and its pages. The constructor reads the whole file as
 * text, counts its page objects and takes the first matching MediaBox size. Every page opened from
 * the renderer reports that one size and renders as plain white. ShadowPage reaches the renderer's
 * shadow to read the width and height, so all pages share them. Neither close does anything.
 */
package com.amazon.drive.testing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.commons.io.IOUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host's PDF renderer, which Robolectric cannot run: reads the page objects and
 * the first media box of the file, and renders each page as a blank white sheet.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject private PdfRenderer mRealObject;
    private int mPageCount;
    int mWidth;
    int mHeight;

    @Implementation
    protected void __constructor__(final ParcelFileDescriptor input) throws IOException {
        // ISO-8859-1 maps each byte to exactly one char, so binary streams decode without error
        // and the regex scans every byte.
        final String pdf = new String(IOUtils.toByteArray(new FileInputStream(input.getFileDescriptor())), "ISO-8859-1");
        if (!pdf.startsWith("%PDF-")) {
            throw new IOException("not a PDF");
        }
        // The lookahead stops /Type /Pages, the page-tree node, from being counted, because no
        // letter may follow /Page. For example, a file with one /Type /Pages and two /Type /Page
        // gives a count of 2.
        final Matcher pages = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(pdf);
        while (pages.find()) {
            mPageCount++;
        }
        // Only a box that starts at 0 0 and has whole-number sizes matches. A box with a nonzero
        // origin or fractional sizes is skipped.
        final Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*0\\s+0\\s+(\\d+)\\s+(\\d+)").matcher(pdf);
        final boolean sized = box.find();
        // 612 by 792 is used when no box matches, for example in a file without any MediaBox.
        mWidth = sized ? Integer.parseInt(box.group(1)) : 612;
        mHeight = sized ? Integer.parseInt(box.group(2)) : 792;
    }

    @Implementation
    protected int getPageCount() {
        return mPageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(final int index) {
        // A real Page is built through its constructor so that ShadowPage's constructor runs and
        // links back to this renderer. The index is not checked against the page count.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, mRealObject), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    /** A page of the file: its size, drawn blank. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer mRenderer;

        @Implementation
        protected void __constructor__(final PdfRenderer renderer, final int index) {
            // Shadow.extract returns this renderer's shadow, whose package-visible mWidth and
            // mHeight the page reads.
            mRenderer = org.robolectric.shadow.api.Shadow.extract(renderer);
        }

        @Implementation
        protected int getWidth() {
            return mRenderer.mWidth;
        }

        @Implementation
        protected int getHeight() {
            return mRenderer.mHeight;
        }

        @Implementation
        protected void render(final Bitmap bitmap, final Rect clip, final Matrix transform, final int mode) {
            // Fills the whole bitmap with white, ignoring the clip, the transform and the mode.
            bitmap.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}
