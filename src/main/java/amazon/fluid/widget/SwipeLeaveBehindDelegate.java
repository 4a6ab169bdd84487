package amazon.fluid.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * A side with several actions: a release that counts leaves the row open with its actions shown
 * behind it, until a touch elsewhere or {@link #dismissLeaveBehind} closes it.
 */
class SwipeLeaveBehindDelegate extends SwipeDelegate {

    private boolean mOpen;
    private boolean mClosing;

    SwipeLeaveBehindDelegate(final SwipeListener swipeListener) {
        super(swipeListener);
    }

    /**
     * While open, a touch on the shown actions goes to them; any other touch only closes the row.
     */
    @Override
    boolean initializeNewSwipe(final View oldView, final View swipingView, final MotionEvent downEvent) {
        if (mSwipeListener.mCurrentDelegate != this) {
            return false;
        }
        if (mOpen && swipingView == oldView && swipingView != null
                && isOnActions(downEvent.getX() - swipingView.getLeft(), swipingView.getWidth())) {
            return false;
        }
        if (mOpen || mClosing) {
            dismissLeaveBehind();
            return true;
        }
        mSwipeListener.resetState();
        return false;
    }

    private boolean isOnActions(final float x, final int width) {
        final float threshold = getThreshold();
        return mSwipeListener.getSwipeState() == SwipeListener.SwipeState.LEFT
                ? x < threshold : x > width - threshold;
    }

    @Override
    boolean shouldSwipe(final MotionEvent moveEvent) {
        return !mOpen && !mClosing;
    }

    @Override
    void swipe(final float deltaX) {
        if (!mOpen && !mClosing) {
            super.swipe(deltaX);
        }
    }

    @Override
    boolean shouldFinishSwipe(final View containerView, final MotionEvent upEvent) {
        return !mOpen && !mClosing && super.shouldFinishSwipe(containerView, upEvent);
    }

    @Override
    void finishSwipe(final MotionEvent upEvent) {
        if (mOpen || mClosing) {
            return;
        }
        if (isCommitted(upEvent)) {
            mOpen = true;
            final boolean left = mSwipeListener.getSwipeState() == SwipeListener.SwipeState.LEFT;
            animateTo(left ? getThreshold() : -getThreshold(), false);
        } else {
            animateTo(0, true);
        }
    }

    /**
     * Slides an open row closed and ends its swipe.
     */
    void dismissLeaveBehind() {
        if (mOpen) {
            mOpen = false;
            mClosing = true;
            animateTo(0, true);
        }
    }

    @Override
    void resetDelegateState() {
        mOpen = false;
        mClosing = false;
    }
}
