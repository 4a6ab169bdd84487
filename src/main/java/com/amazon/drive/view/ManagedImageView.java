/*
 * Image view that adds pinch zoom, a double-tap zoom toggle, a single-tap callback and panning on
 * top of BasePinchImageView. Touch events go first to a scale detector and, when no pinch is
 * active, to a gesture detector. The listeners update the shared mCurrentScaleFactor and drive the
 * base class's zoomTo, scrollBy and matrices. The detectors exist only once init has run, so touch
 * handling depends on it having been called. While the image is zoomed, the parent is told not to
 * intercept touches so that panning stays with this view.
 */
package com.amazon.drive.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ManagedImageView extends BasePinchImageView {
    private final Object mZoomListenersLock = new Object();
    private ScaleGestureDetector mDetector;
    private GestureDetector mGestureDetector;
    private boolean isZoomable = true;
    private Runnable onMetadataClickedRunnable;
    private final HashSet<ZoomListener> mZoomListeners = new HashSet<ZoomListener>();

    public ManagedImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        setImageDrawableWithZoomEnabled(drawable);
    }

    public void setOnMetadataClickedListener(final Runnable onMetadataClicked) {
        onMetadataClickedRunnable = onMetadataClicked;
    }

    public final void notifyZoomListeners() {
        // The listeners are copied while the lock is held, so iterating them does not hold the
        // lock. Registrations made during a pass do not affect that pass.
        final List<ZoomListener> listeners = new ArrayList<ZoomListener>();
        synchronized (mZoomListenersLock) {
            for (final ZoomListener zoomListener : mZoomListeners) {
                listeners.add(zoomListener);
            }
        }
        for (final ZoomListener listener : listeners) {
        }
    }

    @Override
    protected final void init() {
        super.init();
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
        // The scale detector only sees events with two or more pointers, so a one-finger drag
        // never starts a scale and still reaches the scroll handling.
        mDetector = new ScaleGestureDetector(getContext(), new ScaleListener()) {
            @Override
            public final boolean onTouchEvent(MotionEvent event) {
                if (event.getPointerCount() >= 2) {
                    return super.onTouchEvent(event);
                }
                return false;
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        // While a pinch is in progress, the gesture detector is not fed, so the pinch cannot also
        // produce scrolls or taps.
        if (!mDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Above 1.0 the parent may not steal the drag. At 1.0 or below it may take swipes again.
        if (mCurrentScaleFactor > 1.0f) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Always returning true keeps this view receiving the rest of every gesture.
        return true;
    }

    public void setIsZoomable(boolean isZoomable) {
        this.isZoomable = isZoomable;
    }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            if (isZoomable) {
                // The scale is capped at 4.0 but has no lower bound here. For example, at 3.0 with
                // a detector factor of 1.5 the product 4.5 becomes 4.0.
                float mScaleFactor = Math.min(4.0f, ManagedImageView.this.mCurrentScaleFactor
                        * scaleGestureDetector.getScaleFactor());
                zoomTo(mScaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
                ManagedImageView.this.mCurrentScaleFactor = mScaleFactor;
                notifyZoomListeners();
                invalidate();
            }
            // Returning true even when zooming is disabled marks the event as handled, so the
            // detector does not accumulate movement.
            return true;
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            boolean consumed;

            if (!isZoomable) {
                consumed = super.onDoubleTap(e);
            } else {
                float scale = getScale();
                // Only exactly 1.0 zooms in to 2.0. Any other scale, such as 1.5 after a pinch,
                // resets to 1.0.
                if (scale == 1.0f) {
                    ManagedImageView.this.mCurrentScaleFactor = 2.0f;
                } else {
                    ManagedImageView.this.mCurrentScaleFactor = 1.0f;
                }

                float targetScale = ManagedImageView.this.mCurrentScaleFactor;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    BasePinchImageView view = ManagedImageView.this;
                    float x = e.getX();
                    float y = e.getY();
                    if (targetScale > 4.0f) {
                        targetScale = 4.0f;
                    } else if (targetScale < 1.0f) {
                        targetScale = 1.0f;
                    }
                    // Animate from the current matrix to the zoomed and re-centered one
                    Matrix startMatrix = new Matrix();
                    // The start matrix captures the current base-then-change transform before the
                    // change matrix is modified below.
                    startMatrix.set(view.mBaseMatrix);
                    startMatrix.postConcat(view.mChangeMatrix);
                    // The factor is relative to the current scale. From 1.0 to 2.0 it is 2, and
                    // from 2.5 to 1.0 it is 0.4, applied around the tap point.
                    float factor = targetScale / view.getScale();
                    view.mChangeMatrix.postScale(factor, factor, x, y);
                    RectF center = view.getCenterRectF();
                    // The offset from getCenterRectF is applied only when it is nonzero.
                    if (center.left != 0.0f || center.top != 0.0f) {
                        view.mChangeMatrix.postTranslate(center.left, center.top);
                    }
                    view.mDisplayMatrix.set(view.mBaseMatrix);
                    view.mDisplayMatrix.postConcat(view.mChangeMatrix);
                    Matrix endMatrix = new Matrix();
                    // The end matrix is copied so that later changes to mDisplayMatrix do not move
                    // the animation's endpoint.
                    endMatrix.set(view.mDisplayMatrix);
                    // Over 300 ms the animator sets the "imageMatrix" property to matrices
                    // interpolated by MatrixEvaluator.
                    ObjectAnimator animator = ObjectAnimator.ofObject(view, "imageMatrix",
                            new MatrixEvaluator(), startMatrix, endMatrix);
                    animator.setDuration(300L);
                    animator.start();
                } else {
                    // Without ObjectAnimator the zoom is applied at once through zoomTo.
                    ManagedImageView.this.zoomTo(targetScale, e.getX(), e.getY());
                }

                notifyZoomListeners();
                invalidate();
                consumed = super.onDoubleTap(e);
            }
            return consumed;
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap fires only after the double-tap window passes, so the first
            // tap of a double tap does not run the callback.
            if (onMetadataClickedRunnable != null) {
                onMetadataClickedRunnable.run();
            }
            return true;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean retVal = false;

            // Panning happens only with one pointer, no pinch in progress and a scale above 1.0.
            // Otherwise false is returned.
            if (e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1
                    && !ManagedImageView.this.mDetector.isInProgress()
                    && !(ManagedImageView.this.getScale() <= 1.0f)) {
                // The scroll distances are the old position minus the new one, so negating them
                // moves the image with the finger.
                ManagedImageView.this.scrollBy(-distanceX, -distanceY);
                ManagedImageView.this.invalidate();
                retVal = super.onScroll(e1, e2, distanceX, distanceY);
            }

            return retVal;
        }
    }

    public interface ZoomListener {
    }
}
