package com.amazon.drive.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that fits its drawable into the view and lets subclasses zoom and pan it. The shown
 * matrix is the base matrix, which fits the drawable, followed by the change matrix of the zoom and
 * pan.
 */
public class BasePinchImageView extends ImageView {

    protected final Matrix mBaseMatrix = new Matrix();
    protected final Matrix mChangeMatrix = new Matrix();
    protected final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    protected float mCurrentScaleFactor = 1.0f;

    public BasePinchImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        setScaleType(ScaleType.MATRIX);
    }

    /** Shows {@code drawable} fitted into the view, at a zoom of 1x. */
    public final void setImageDrawableWithZoomEnabled(final Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mChangeMatrix == null) {
            // Called from the image view's constructor, before this view's fields are set.
            return;
        }
        mChangeMatrix.reset();
        mCurrentScaleFactor = 1.0f;
        fitBaseMatrix();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            fitBaseMatrix();
        }
    }

    /** The zoom of the change matrix: 1 when the drawable is just fitted. */
    public final float getScale() {
        mChangeMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /** Zooms to {@code scale} about the point ({@code x}, {@code y}) of the view. */
    public final void zoomTo(final float scale, final float x, final float y) {
        final float factor = scale / getScale();
        mChangeMatrix.postScale(factor, factor, x, y);
        center();
    }

    /** Pans the zoomed image by the given distances, as far as it still covers the view. */
    public final void scrollBy(final float dx, final float dy) {
        mChangeMatrix.postTranslate(dx, dy);
        center();
    }

    /**
     * The move that brings the shown image back into place: centered on an axis where it is smaller
     * than the view, else with no gap at its edges. Only left and top are set.
     */
    public final RectF getCenterRectF() {
        final RectF move = new RectF();
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return move;
        }
        final Matrix matrix = new Matrix(mBaseMatrix);
        matrix.postConcat(mChangeMatrix);
        final RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        move.left = offset(rect.left, rect.right, getWidth());
        move.top = offset(rect.top, rect.bottom, getHeight());
        return move;
    }

    private static float offset(final float start, final float end, final int size) {
        if (end - start < size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private void center() {
        final RectF move = getCenterRectF();
        mChangeMatrix.postTranslate(move.left, move.top);
        showMatrix();
    }

    private void fitBaseMatrix() {
        final Drawable drawable = getDrawable();
        mBaseMatrix.reset();
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        showMatrix();
    }

    private void showMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mChangeMatrix);
        setImageMatrix(mDisplayMatrix);
    }
}
