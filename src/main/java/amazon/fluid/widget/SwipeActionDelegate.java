package amazon.fluid.widget;

import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * A side with one action: a release that counts does the action, and the row slides back.
 */
class SwipeActionDelegate extends SwipeDelegate {

    SwipeActionDelegate(final SwipeListener swipeListener) {
        super(swipeListener);
    }

    /**
     * A touch while the row still slides back ends that swipe at once.
     */
    @Override
    boolean initializeNewSwipe(final View oldView, final View swipingView, final MotionEvent downEvent) {
        if (mSwipeListener.mCurrentDelegate == this) {
            mSwipeListener.resetState();
        }
        return false;
    }

    @Override
    void finishSwipe(final MotionEvent upEvent) {
        final View row = mSwipeListener.getView();
        final SwipeStrategy strategy = mSwipeListener.getStrategyForSwipe(mSwipeListener.getSwipeState());
        if (isCommitted(upEvent) && strategy != null) {
            final List<SwipeAction> actions = strategy.getActions();
            actions.get(0).perform(row);
        }
        animateTo(0, true);
    }
}
