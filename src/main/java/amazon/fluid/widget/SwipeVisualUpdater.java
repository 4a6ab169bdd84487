package amazon.fluid.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/*
 * Handles animation, updating, clipping and various decisions required to update
 * the view during a swipe..
 */
class SwipeVisualUpdater {
    private static final String LOG_TAG = SwipeVisualUpdater.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final boolean FORCE_WIDTH_MANIPULATION = false;
    private static final float VELOCITY_FACTOR = 1000;

    private final int mDuration;
    private final Rect mGlobalClipRect = new Rect();
    private final Rect mTempRect = new Rect();
    private final View mContentView;
    private ValueAnimator mValueAnimator;
    private View mStartView;
    private View mEndView;
    private Animator.AnimatorListener mAnimatorListener;
    private float mVelocity;

    /**
     * Duration is in milliseconds and is the upper bound for every animation; a positive velocity
     * can only shorten it.
     */
    protected SwipeVisualUpdater(int duration, View contentView) {
        if (contentView == null) {
            throw new IllegalArgumentException("Cannot have null content view");
        }
        this.mDuration = duration;
        this.mContentView = contentView;
    }

    /**
     * A null start or end view is allowed; the swipe then only moves the content view.
     */
    void setStartView(View startView) {
        mStartView = startView;
    }

    void setEndView(View endView) {
        mEndView = endView;
    }

    /*
     * Animates to this X position, using the current X position as staring point.
     * NOTE: the translationX is relative (add "0" to it makes it go back to center)
     */
    void animateTranslateTo(float targetTranslationX, final SwipeListener.SwipeState startState) {
        // Cancelling first stops the old update listener from also writing translationX. Listeners
        // on the old animator receive cancel and end.
        if (mValueAnimator != null) {
            if (DEBUG) Log.d(LOG_TAG,"animateTranslateTo: cancel animation");
            mValueAnimator.cancel();
        }
        // Read after the cancel, so a new animation starts exactly where the interrupted one
        // stopped.
        final float initialX = mContentView.getTranslationX();
        final float diffX = targetTranslationX - initialX;
        final int duration = calculateDuration(targetTranslationX);
        if (DEBUG) Log.d(LOG_TAG, "animateTranslateTo(" + targetTranslationX + "): oldValueAnim: " + mValueAnimator +
                ", state: " + startState + ", velocity: " + mVelocity + ", duration: " + mDuration +
                ", initx: " + initialX + ", listener: " + mAnimatorListener);
        // The animator runs a 0..1 fraction rather than pixels, so the start and target are fixed
        // when it starts.
        mValueAnimator = ValueAnimator.ofFloat(0,1)
                .setDuration(duration);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float)(animation.getAnimatedValue());
                // Example: initialX 50, target 200, val 0.5 gives 125.
                float translationX = initialX + diffX*val;

                if (startState == SwipeListener.SwipeState.LEFT) {
                    swipeStartView(translationX);
                } else {
                    swipeEndView(translationX);
                }
            }
        });
        // The listener is attached to each new animator and is kept until reset() clears it.
        if (mAnimatorListener != null) {
            mValueAnimator.addListener(mAnimatorListener);
        }
        mValueAnimator.start();
    }

    /**
     * Same as animateTranslateTo but applied at once; it still cancels a running animation so that
     * it cannot overwrite this position.
     */
    void translateTo(float targetTranslationX, final SwipeListener.SwipeState startState) {
        if (mValueAnimator != null) {
            if (DEBUG) Log.d(LOG_TAG,"translateTo: cancel animation");
            mValueAnimator.cancel();
        }

        if (DEBUG) Log.d(LOG_TAG, "translateTo(" + targetTranslationX + "):" +
                ", state: " + startState + ", velocity: " + mVelocity + ", duration: " + mDuration);

        if (startState == SwipeListener.SwipeState.LEFT) {
            swipeStartView(targetTranslationX);
        } else {
            swipeEndView(targetTranslationX);
        }
    }

    /**
     * Update the view during a left swipe, doesnt run into {@link amazon.fluid.widget.SwipeListener}
     * @param deltaX Translation along X
     */
    void swipeStartView(float deltaX) {
        // Only one action view is shown at a time; the opposite one is set to GONE.
        mContentView.setTranslationX(deltaX);
        if (mStartView != null) {
            mStartView.setVisibility(View.VISIBLE);
            updateClipBounds(mStartView, deltaX);
        }
        if (mEndView != null) {
            mEndView.setVisibility(View.GONE);
        }
    }

    /**
     * Update the view during a right swipe, doesnt run into {@link amazon.fluid.widget.SwipeListener}
     * @param deltaX Translation along X
     */
    void swipeEndView(float deltaX) {
        mContentView.setTranslationX(deltaX);
        if (mEndView != null) {
            mEndView.setVisibility(View.VISIBLE);
            updateClipBounds(mEndView, deltaX);
        }
        if (mStartView != null) {
            mStartView.setVisibility(View.GONE);
        }
    }

    /*
     * Clip the end/start view
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void updateClipBounds(View actionView, float deltaX) {
        // The sign only picks the direction; the revealed width is the same for either side.
        int deltaNorm = (int) Math.abs(deltaX);
        // setClipBounds exists only from API 18. Older versions shrink the layout width instead,
        // which costs a layout pass per frame.
        if (!FORCE_WIDTH_MANIPULATION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Screen coordinates, so the same rectangle can be tested against every descendant.
            actionView.getGlobalVisibleRect(mGlobalClipRect);
            boolean leftSide = actionView == mStartView;
            if (leftSide) {
                // The start view reveals its leftmost deltaNorm pixels and the end view its
                // rightmost. Example: a view spanning 0..400 with deltaX -120 keeps 0..120 on the
                // left, or 280..400 on the right.
                mGlobalClipRect.right = mGlobalClipRect.left + deltaNorm;
            } else {
                mGlobalClipRect.left = mGlobalClipRect.right - deltaNorm;
            }
            recursiveUpdateClipBounds(actionView, leftSide);
        } else {
            actionView.setVisibility(View.VISIBLE);
            actionView.getLayoutParams().width = deltaNorm;
            actionView.requestLayout();
        }
    }

    /*
     * Run through the view hierachy and clip the indicated views
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void recursiveUpdateClipBounds(View viewToClip, boolean leftSide) {
        // mTempRect is reused for every view. That is safe because it is fully consumed before
        // recursing into children.
        viewToClip.getGlobalVisibleRect(mTempRect);

        // intersect() overwrites mTempRect with the overlap and leaves it unchanged when there is
        // none.
        if (mTempRect.intersect(mGlobalClipRect)) {
            mTempRect.offsetTo(0, 0); // start from 0,0
            mTempRect.bottom = viewToClip.getHeight(); // clip to max height (we don't care about y)
            if (!leftSide) { // right swipe view, right align in rect
                // Example: a 200 px wide view with 80 px visible gives an offset of 120, so the
                // clip is 120..200, which is its right edge.
                int widthDiff = viewToClip.getWidth() - mTempRect.width();
                mTempRect.offset(widthDiff, 0); // move to rect left-start
            }
            viewToClip.setClipBounds(mTempRect);
            viewToClip.setVisibility(View.VISIBLE);
        } else {
            viewToClip.setClipBounds(null);
            // INVISIBLE rather than GONE, so hiding a child never changes the layout being
            // measured for clipping.
            viewToClip.setVisibility(View.INVISIBLE);
        }

        // Every descendant gets its own clip, because a parent's clip bounds are applied per view
        // here.
        if (viewToClip instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)viewToClip;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                recursiveUpdateClipBounds(child, leftSide);
            }
        }
    }

    /**
     * Calculate the total duration of the animation, it will use the construction duration
     * and possibly speed for up if required. Only applies a-priori, meaning
     * it wont adjust during animation if the speed changes.
     * If the speed in the wrong direction or 0, user default animation duration.
     */
    private int calculateDuration(float targetTranslationX) {
        int durationCalc = mDuration;
        // Zero or negative velocity leaves the default duration.
        if (mVelocity > 0) {
            // Example: target 300 px at 1500 px/s gives 300 * 1000 / 1500 = 200 ms, unless
            // mDuration is shorter.
            durationCalc = Math.min(durationCalc,
                    (int)(Math.abs(targetTranslationX)*VELOCITY_FACTOR/Math.abs(mVelocity)));
        }
        // A target of 0 would compute 0 ms; that falls back to the full duration.
        if (durationCalc <= 0) {
            durationCalc = mDuration;
        }
        return durationCalc;
    }

    /**
     * Sets velocity to use when animating to positions
     */
    public SwipeVisualUpdater setVelocity(float velocity) {
        mVelocity = velocity;
        return this;
    }

    /**
     * @see android.animation.ValueAnimator#addListener(android.animation.Animator.AnimatorListener)
     */
    public SwipeVisualUpdater setAnimatorListener(AnimatorListenerAdapter animatorListener) {
        this.mAnimatorListener = animatorListener;
        return this;
    }

    /**
     * Also drops the listener and velocity, so callers must set them again before the next
     * animation.
     */
    public void reset() {
        if (DEBUG) Log.d(LOG_TAG, "reset animator");
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        mValueAnimator = null;
        
        mVelocity = 0;
        mAnimatorListener = null;
        mContentView.setTranslationX(0);
        if (mStartView != null) {
            mStartView.setVisibility(View.GONE);
        }
        if (mEndView != null) {
            mEndView.setVisibility(View.GONE);
        }
    }
}
