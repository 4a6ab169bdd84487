package amazon.fluid.widget;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * An item touch listener interceptor for a {@link RecyclerView}, used for managing
 * horizontal swipe actions. Intercepted touch events are forwarded to the swipe listener.
 */
class OnItemSwipeListener implements RecyclerView.OnItemTouchListener {

    private static final String LOG_TAG = OnItemSwipeListener.class.getSimpleName();

    private static final boolean DEBUG = false;

    private final SwipeListener mSwipe;
    /**
     * Holds the latest intercept decision. Touch events are forwarded to the swipe listener only
     * while it is true.
     */
    private boolean mShouldInterceptTouch;

    public OnItemSwipeListener(SwipeListener swipe) {
        mSwipe = swipe;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        // Recomputed for every intercepted event.
        mShouldInterceptTouch = mSwipe.shouldInterceptTouch(view, event);
        return mShouldInterceptTouch;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
        if(mShouldInterceptTouch) {
            mSwipe.onTouch(view, event);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }


}
