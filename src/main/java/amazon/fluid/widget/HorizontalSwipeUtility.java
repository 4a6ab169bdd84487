package amazon.fluid.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.util.List;

/**
 * Utility class to provide a horizontal swipe interface for a RecyclerView, intercepting its
 * touch events through an item touch listener.
 */
public class HorizontalSwipeUtility {
    private static final boolean DEBUG = false;
    private static final String TAG = HorizontalSwipeUtility.class.getSimpleName();

    /** Reference to the created swipe listener */
    SwipeListener mSwipeListener;

    /**
     * Creates and sets up the actions in the swipe listener.
     *
     * @param view             The view attached to listener.
     * @param startSwipeStrategy  Forward or backward swipe-reveal strategy.
     * @param endSwipeStrategy      Second forward or backward swipe-reveal strategy.
     */
    public void setup(RecyclerView view, SwipeStrategy startSwipeStrategy, SwipeStrategy endSwipeStrategy) {
        // Either strategy may be null. Only a strategy whose actions list is non-null creates or
        // updates the shared SwipeListener.
        if (startSwipeStrategy != null) {
            setStartStrategy(startSwipeStrategy, view.getContext());
        }

        if (endSwipeStrategy != null) {
            setEndStrategy(endSwipeStrategy, view.getContext());
        }

        // Each call adds another item touch listener to the view.
        addOnItemTouchListener(view);
    }

    /**
     * Creates view delegate to register with RecyclerView for accessibility.
     *
     * @return the created delegate.
     */
    public SwipeAccessibilityDelegate createSwipeAccessibilityDelegate() {
        // Built from the strategies present at this moment, so call it after setup for the actions
        // to be included.
        SwipeAccessibilityDelegate accessibilityDelegate = new SwipeAccessibilityDelegate();
        if(mSwipeListener != null) {
            SwipeStrategy startSwipeStrategy = mSwipeListener.getStartStrategy();
            if(startSwipeStrategy != null) {
                accessibilityDelegate.addAccessibilityActions(mSwipeListener.getStartStrategy().getActions());
            }

            SwipeStrategy endSwipeStrategy = mSwipeListener.getEndStrategy();
            if(endSwipeStrategy != null) {
                accessibilityDelegate.addAccessibilityActions(endSwipeStrategy.getActions());
            }
        }
        return accessibilityDelegate;
    }

    /**
     * Dismisses the current visible swipe-reveal action if the delegate
     * is a SwipeLeaveBehindDelegate.
     */
    public void dismissVisibleAction() {
        // Only a SwipeLeaveBehindDelegate has a visible action to dismiss; any other delegate is
        // left as it is.
        if (mSwipeListener != null &&
                mSwipeListener.mCurrentDelegate != null &&
                mSwipeListener.mCurrentDelegate instanceof SwipeLeaveBehindDelegate) {
            ((SwipeLeaveBehindDelegate)mSwipeListener.mCurrentDelegate).dismissLeaveBehind();
        }
    }

    /**
     * Add the swipe listener to the RecyclerView.
     *
     * @param view The attached view to listen to.
     */
    private void addOnItemTouchListener(RecyclerView view) {
        // Wraps mSwipeListener as it is now. Strategies set later reach the touch listener only
        // through that same instance.
        OnItemSwipeListener swipeListener = new OnItemSwipeListener(mSwipeListener);
        view.addOnItemTouchListener(swipeListener);
    }

    /**
     * Sets the start strategy on the swipe listener if it has actions.
     *
     * @param startSwipeStrategy The swipe strategy.
     * @param context The context that is attached to interceptor.
     */
    void setStartStrategy(SwipeStrategy startSwipeStrategy, Context context) {
        List<SwipeAction> actions = startSwipeStrategy.getActions();
        // A null action list leaves any earlier strategy in place. An empty list is still applied.
        if (actions != null) {
            SwipeListener swipeListener = getSwipeListener(context);
            swipeListener.setStartStrategy(startSwipeStrategy);
            if (DEBUG) {
                Log.d(TAG, "createEndAccessibilityActions: start strategy is using SwipeActionListener");
            }
        }
    }

    /**
     * Sets the end strategy on the swipe listener if it has actions.
     *
     * @param endSwipeStrategy The swipe strategy.
     * @param context The context that is attached to interceptor.
     */
    void setEndStrategy(SwipeStrategy endSwipeStrategy, Context context) {
        List<SwipeAction> actions = endSwipeStrategy.getActions();
        if (actions != null) {
            SwipeListener swipeListener = getSwipeListener(context);
            swipeListener.setEndStrategy(endSwipeStrategy);
            if (DEBUG) {
                Log.d(TAG, "createEndAccessibilityActions: start strategy is using SwipeActionListener");
            }
        }
    }

    /**
     * Return the created swipe listener, or create a new one if none exists yet.
     *
     * @param context The context attached to the listener.
     * @return The created swipe listener.
     */
    SwipeListener getSwipeListener(Context context) {
        // Created once and shared by the start and end strategies. The context from the first call
        // is the one kept.
        if(mSwipeListener == null) {
            mSwipeListener = new SwipeListener(context);
        }
        return mSwipeListener;
    }


}
