package amazon.fluid.widget;

import java.util.List;

/**
 * What swiping a row one way offers: one action is done when the swipe is released far enough;
 * several actions stay shown behind the row until dismissed.
 */
public class SwipeStrategy {

    /**
     * Told when a swipe in this strategy's direction begins.
     */
    public interface SwipeListener {
        void onStart();
    }

    private final List<SwipeAction> mActions;
    private final SwipeListener mSwipeListener;

    public SwipeStrategy(final List<SwipeAction> actions, final SwipeListener swipeListener) {
        mActions = actions;
        mSwipeListener = swipeListener;
    }

    public List<SwipeAction> getActions() {
        return mActions;
    }

    public SwipeListener getSwipeListener() {
        return mSwipeListener;
    }
}
