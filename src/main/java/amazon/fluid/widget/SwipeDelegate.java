package amazon.fluid.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * Handles one side's swipes for a {@link SwipeListener}: how far the row follows the finger and
 * what a release does.
 */
abstract class SwipeDelegate {

    /** Part of the swipe threshold that a release must pass to count. */
    static final float COMMIT_FRACTION = 0.5f;

    final SwipeListener mSwipeListener;

    SwipeDelegate(final SwipeListener swipeListener) {
        mSwipeListener = swipeListener;
    }

    /**
     * A new touch down on swipingView; true to take the whole gesture.
     */
    boolean initializeNewSwipe(final View oldView, final View swipingView, final MotionEvent downEvent) {
        return false;
    }

    boolean shouldSwipe(final MotionEvent moveEvent) {
        return true;
    }

    /**
     * Moves the row with the finger, on this side only and no further than the threshold.
     */
    void swipe(final float deltaX) {
        final SwipeVisualUpdater animator = mSwipeListener.getCurrentAnimator();
        if (animator != null) {
            final SwipeListener.SwipeState state = mSwipeListener.getSwipeState();
            animator.translateTo(clampToSide(deltaX, state, getThreshold()), state);
        }
    }

    boolean shouldFinishSwipe(final View containerView, final MotionEvent upEvent) {
        return mSwipeListener.isSwiping();
    }

    abstract void finishSwipe(MotionEvent upEvent);

    boolean isSwipeValidLeftToRight() {
        return false;
    }

    boolean isSwipeValidRightToLeft() {
        return false;
    }

    boolean shouldReassessSwipeState() {
        return false;
    }

    void resetDelegateState() {
    }

    SwipeLayoutDelegate createLayoutDelegate() {
        return new SwipeLayoutDelegate();
    }

    float getThreshold() {
        return mSwipeListener.getSwipeThreshold(mSwipeListener.getView());
    }

    /**
     * A LEFT (left-to-right) swipe goes from 0 to max, a RIGHT one from 0 to -max.
     */
    static float clampToSide(final float deltaX, final SwipeListener.SwipeState state, final float max) {
        return state == SwipeListener.SwipeState.LEFT
                ? Math.max(0, Math.min(max, deltaX))
                : Math.max(-max, Math.min(0, deltaX));
    }

    /**
     * A release counts when the row went at least COMMIT_FRACTION of the threshold to its side, or
     * was flung that way at least at the minimum fling velocity.
     */
    static boolean shouldCommit(final float deltaX, final float velocityX,
            final SwipeListener.SwipeState state, final float threshold, final float minFlingVelocity) {
        final float sign = state == SwipeListener.SwipeState.LEFT ? 1 : -1;
        return deltaX * sign >= threshold * COMMIT_FRACTION
                || (deltaX * sign > 0 && velocityX * sign >= minFlingVelocity);
    }

    /**
     * Whether the release ending with upEvent counts; also sets the animation velocity from it.
     */
    boolean isCommitted(final MotionEvent upEvent) {
        float velocityX = 0;
        final VelocityTracker tracker = mSwipeListener.getVelocity();
        if (tracker != null) {
            tracker.addMovement(upEvent);
            tracker.computeCurrentVelocity(1000);
            velocityX = tracker.getXVelocity();
        }
        final SwipeVisualUpdater animator = mSwipeListener.getCurrentAnimator();
        if (animator != null) {
            animator.setVelocity(Math.abs(velocityX));
        }
        return shouldCommit(upEvent.getX() - mSwipeListener.getDownX(), velocityX,
                mSwipeListener.getSwipeState(), getThreshold(), mSwipeListener.getMinFlingVelocity());
    }

    /**
     * Animates the row to targetX; with resetWhenDone the swipe ends once it gets there.
     */
    void animateTo(final float targetX, final boolean resetWhenDone) {
        final SwipeVisualUpdater animator = mSwipeListener.getCurrentAnimator();
        if (animator == null) {
            if (resetWhenDone) {
                mSwipeListener.resetState();
            }
            return;
        }
        animator.setAnimatorListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(final Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                if (!mCanceled && resetWhenDone) {
                    mSwipeListener.resetState();
                }
            }
        });
        animator.animateTranslateTo(targetX, mSwipeListener.getSwipeState());
    }
}
