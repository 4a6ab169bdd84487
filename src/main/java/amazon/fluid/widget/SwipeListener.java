package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.List;

/**
 * An implementation of a swipe.
 * This will allow to swipe a view to the right, to the left or both ways.
 *
 * Delegates for specific scenarios below:
 *
 * - One action in the SwipeStrategy: handled by a SwipeActionDelegate.
 * - More than one action in the SwipeStrategy: handled by a SwipeLeaveBehindDelegate.
 *
 *   To configure different swipe behaviors, the SwipeListener has to be set with the proper swipe
 *   strategy method. The strategy will define the actions to be shown when the view is swiped.
 *
 *   Swipe tracker per View container:
 *   - ListView
 *   - RecyclerView
 *
 *   The default swipe animation duration is 400ms.
 *
 */
class SwipeListener {

    private static final boolean DEBUG = false;

    /**
     * Swipe threshold to indicate its value hasn't been set
     */
    protected static final int INVALID_SWIPE_THRESHOLD = -1;

    private static final int MAX_DEFAULT_ANIMATION_DURATION = 400;

    private static final String LOG_TAG = SwipeListener.class.getSimpleName();

    /** True once a vertical scroll has been detected, so the swipe is no longer handled */
    boolean mScrolling;

    // The maximum swipe distance in pixels
    int mSwipeThreshold;

    // The swipe threshold from the style, or INVALID_SWIPE_THRESHOLD if none was set
    private int mConfiguredSwipeThreshold;

    // The default animation duration in ms
    private int mSwipeAnimationDuration;

    // True if the velocity tracker has been initialized
    boolean mHasVelocityTracker;

    // True if the swipe is the first motion event
    boolean mFirstSwipe;

    // Scaled touch slop
    int mSwipeSlop;

    // Scaled min fling velocity
    int mMinFlingVelocity;

    // Strategy setup
    SwipeStrategy mStartStrategy;
    SwipeStrategy mEndStrategy;

    // Current swipe state
    SwipeState mSwipeState;

    // The View we're swiping
    View mView;

    // Y Pointer location at the time of touch down
    float mDownY;

    // X Pointer location at the time of touch down
    float mDownX;

    // Raw y-pointer location at the time of touch down
    float mRawDownY;

    // Raw x-pointer location at the time of touch down
    float mRawDownX;

    // Velocity tracker
    VelocityTracker mVelocity;

    // The current animator being used for the view
    SwipeVisualUpdater mCurrentAnimator;

    // The current delegate for the type of swipe being performed
    SwipeDelegate mCurrentDelegate;

    SwipeDelegate mStartSwipeDelegate;

    SwipeDelegate mEndSwipeDelegate;

    HorizontalSwipeLayout mSwipeLayoutView;

    SwipeLayoutDelegate mSwipeLayoutDelegate;

    // The content view for the View container
    View mContentView;

    View mStartView;

    View mEndView;

    // The possible swipe types for the listener
    public enum SwipeState {
        /**
         * LEFT uses the start strategy and delegate; RIGHT uses the end ones.
         */
        LEFT,   // LEFT to RIGHT
        RIGHT,   // RIGHT to LEFT
        NONE
    }

    public SwipeListener(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mSwipeSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        // With no AttributeSet, only the default style attribute supplies values. The TypedArray
        // must be recycled after reading.
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.f_SwipeForAction, R.attr.f_swipeForActionStyle, 0);
        // The default behavior is the max distance of the view
        mSwipeThreshold = a.getInt(R.styleable.f_SwipeForAction_f_swipe_threshold, INVALID_SWIPE_THRESHOLD);
        mConfiguredSwipeThreshold = mSwipeThreshold;
        mSwipeAnimationDuration = a.getInt(R.styleable.f_SwipeForAction_f_swipe_animation_duration, MAX_DEFAULT_ANIMATION_DURATION);
        a.recycle();

        resetState();
    }

    /**
     * Sets the strategy to use when swiping the view towards the reading direction.
     * @param startStrategy The strategy to use.
     */
    public void setStartStrategy(SwipeStrategy startStrategy) {
        mStartStrategy = startStrategy;
        // Each call builds a new delegate, discarding any state held by the previous one.
        mStartSwipeDelegate = getSwipeDelegateForStrategy(mStartStrategy);
    }

    /**
     * Returns the strategy used when swiping the view towards the reading direction.
     * @return The strategy in use.
     */
    public SwipeStrategy getStartStrategy() {
        return mStartStrategy;
    }

    /**
     * Sets the strategy to use when swiping the view from the reading direction.
     * @param endStrategy The strategy to use.
     */
    public void setEndStrategy(SwipeStrategy endStrategy) {
        mEndStrategy = endStrategy;
        mEndSwipeDelegate = getSwipeDelegateForStrategy(mEndStrategy);
    }

    /**
     * Returns the strategy used when swiping the view from the reading direction.
     * @return The strategy in use.
     */
    public SwipeStrategy getEndStrategy() {
        return mEndStrategy;
    }

    /**
     * Creates the delegate matching the given strategy.
     * @param strategy the strategy to create the delegate for
     * @return the delegate, or null if the strategy configuration is not supported
     */
    private SwipeDelegate getSwipeDelegateForStrategy(SwipeStrategy strategy) {
        SwipeDelegate delegate;

        // strategy must be non-null. Null or empty actions give no delegate, one action gives
        // SwipeActionDelegate, and more than one gives SwipeLeaveBehindDelegate.
        List<SwipeAction> actions = strategy.getActions();

        if (isSwipeForAction(actions)) {
            delegate = new SwipeActionDelegate(this);
        } else if (isSwipeForLeaveBehinds(actions)) {
            delegate = new SwipeLeaveBehindDelegate(this);
        } else {
            delegate = null;
            Log.w(LOG_TAG, "This SwipeStrategy configuration is not supported.");
        }

        return delegate;
    }

    private boolean isSwipeForAction(List<SwipeAction> actions) {
        return actions != null && actions.size() == 1;
    }

    private boolean isSwipeForLeaveBehinds(List<SwipeAction> actions) {
        return actions != null && actions.size() > 1;
    }

    /**
     * Resets the state of the the swipe in case it's being used again for a scroll.
     */
    void resetState() {
        // -1 marks "no down position yet"; doInterceptDown relies on this value to restore
        // positions that a delegate cleared by calling resetState.
        mDownY = mDownX = mRawDownX = mRawDownY = -1;
        mScrolling = false;
        mSwipeState = SwipeState.NONE;
        mFirstSwipe = true;
        // Every reset puts the threshold back to the configured value; if none was set,
        // getSwipeThreshold derives it again from the next swiped view's width.
        mSwipeThreshold = mConfiguredSwipeThreshold;

        // Recycling twice throws IllegalStateException. The flag is left set in that case, so the
        // tracker is not reused as if it were fresh.
        if (mVelocity != null && mHasVelocityTracker) {
            try {
                mVelocity.clear();
                mVelocity.recycle();
                mHasVelocityTracker = false;
            } catch (IllegalStateException ex) {
                Log.w(LOG_TAG, "Already tried to recycle the velocity.");
                if (DEBUG) {
                    Log.d(LOG_TAG, "With exception", ex);
                }
            }
        }

        // Must run before the view fields are nulled below, since it hides those views and zeroes
        // the content translation.
        hideSwipingViews();

        mView = null;
        mStartView = null;
        mEndView = null;
        if (mContentView != null) {
            // Dropping the tag stops a later swipe on this content view from reusing the updater
            // reset below.
            mContentView.setTag(R.id.f_animator_tag, null);
        }
        mContentView = null;
        mSwipeLayoutView = null;
        mSwipeLayoutDelegate = null;

        if (mCurrentAnimator!= null) {
            mCurrentAnimator.reset();
        }
        mCurrentAnimator= null;

        // The side delegates persist across gestures and only have their state cleared.
        // mCurrentDelegate is dropped, so the next down goes through initializeDelegates.
        if (mStartSwipeDelegate != null) {
            mStartSwipeDelegate.resetDelegateState();
        }
        if (mEndSwipeDelegate != null) {
            mEndSwipeDelegate.resetDelegateState();
        }
        mCurrentDelegate = null;

    }

    /**
     * Use this value to know if a swipe should start. We need with information from the event.
     *
     * @param event The touch event received by the container
     * @return true if the event should be intercepted, false otherwise.
     */
    public boolean shouldInterceptTouch(View containerView, MotionEvent event) {
        if (DEBUG) {
            Log.d(LOG_TAG, "shouldInterceptTouch - " + SwipeLogUtil.actionToString(event.getAction()));
        }

        boolean shouldIntercept;
        // getAction() is compared without masking, so multi-touch actions such as
        // ACTION_POINTER_DOWN carry pointer-index bits, reach the default branch and are never
        // intercepted.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                shouldIntercept = doInterceptDown(containerView, event);
                break;
            case MotionEvent.ACTION_MOVE:
                shouldIntercept = doInterceptMove(event);
                break;
            case MotionEvent.ACTION_UP:
                shouldIntercept = doInterceptUp(containerView, event);
                break;
            case MotionEvent.ACTION_CANCEL:
                shouldIntercept = doCancel();
                break;
            default:
                return false;
        }

        Log.d(LOG_TAG, "shouldInterceptTouch: result=" + shouldIntercept);
        return shouldIntercept;
    }

    /**
     * Handles a swipe for up, move and cancel events.
     *
     * @param event The touch event received by the container
     */
    public void onTouch(View containerView, MotionEvent event) {
        if (DEBUG) {
            SwipeLogUtil.dumpTouchInfo(LOG_TAG, "onTouch", event, mDownX, mDownY);
        }

        // ACTION_DOWN is absent because the down is fully handled while intercepting.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                doUp(containerView, event);
                break;
            case MotionEvent.ACTION_MOVE:
                doMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                doCancel();
                break;
        }
    }

    /**
     * Cancels the swipe action.
     */
    boolean doCancel() {
        if (DEBUG) {
            Log.d(LOG_TAG, "doCancel: Resetting.");
        }

        resetState();
        // A cancel is never intercepted.
        return false;
    }

    /**
     * Initializes a new swipe action.
     * Sets up the initial swipe view and the starting x and y points.
     * @return true if the down event should be intercepted.
     */
    protected boolean doInterceptDown(View containerView, MotionEvent downEvent) {
        if (DEBUG) Log.d(LOG_TAG, "doInterceptDown");

        boolean ret = false;

        mDownX = downEvent.getX();
        mDownY = downEvent.getY();
        mRawDownX = downEvent.getRawX();
        mRawDownY = downEvent.getRawY();
        // Captured before mView is replaced, so delegates can compare the previous row with the
        // newly touched one.
        View oldView = mView;


        // Detect the correct view to swipe
        View swipingView = getViewForContainer(containerView, mDownX, mDownY);

        // An active delegate from an earlier gesture decides alone. Otherwise both side delegates
        // are initialized and the down is intercepted if either one asks for it.
        if (mCurrentDelegate != null) {
            ret = mCurrentDelegate.initializeNewSwipe(oldView, swipingView, downEvent);
        } else {
            ret = initializeDelegates(oldView, swipingView, downEvent);
        }

        mView = swipingView;

        // The delegates may have reset the state, so restore the down positions
        if (mDownX == -1) {
            mDownX = downEvent.getX();
        }
        if (mDownY == -1) {
            mDownY = downEvent.getY();
        }
        if (mRawDownX == -1) {
            mRawDownX = downEvent.getRawX();
        }
        if (mRawDownY == -1) {
            mRawDownY = downEvent.getRawY();
        }

        // A tracker is obtained at most once per gesture. resetState recycles it and clears the
        // flag, so the next down obtains a fresh one.
        if (!mHasVelocityTracker) {
            mVelocity = VelocityTracker.obtain();
            mVelocity.clear();
            mHasVelocityTracker = true;
        }

        return ret;
    }

    boolean initializeDelegates(View oldView, View swipingView, MotionEvent downEvent) {
        boolean startRet = false;
        boolean endRet = false;
        if (mStartSwipeDelegate != null) {
            startRet = mStartSwipeDelegate.initializeNewSwipe(oldView, swipingView, downEvent);
        }
        if (mEndSwipeDelegate != null) {
            endRet = mEndSwipeDelegate.initializeNewSwipe(oldView, swipingView, downEvent);
        }
        // Both delegates are always initialized; neither call is skipped when the other returns
        // true.
        return startRet || endRet;
    }

    /**
     * Resets the state if no swipe is running and asks the current delegate whether the up event
     * should be intercepted to finish the swipe.
     */
    boolean doInterceptUp(View containerView, MotionEvent upEvent) {
        // With no active swipe, resetState also clears mCurrentDelegate, so this up is never
        // intercepted.
        if (mSwipeState == SwipeState.NONE) {
            if (DEBUG) Log.d(LOG_TAG, "doInterceptUp: swipe state is NONE. Resetting.");
            resetState();
        }

        boolean shouldIntercept = false;
        if (mCurrentDelegate != null) {
            shouldIntercept = mCurrentDelegate.shouldFinishSwipe(containerView, upEvent);
            if (DEBUG) Log.d(LOG_TAG, "doInterceptUp: returning " + shouldIntercept + " from delegate");
        }

        return shouldIntercept;
    }

    /**
     * Lets the current delegate finish the swipe action.
     */
    void doUp(View containerView, MotionEvent upEvent) {
        if (DEBUG) Log.d(LOG_TAG, "doUp: current delegate: " + mCurrentDelegate);
        if (mCurrentDelegate != null) {
            mCurrentDelegate.finishSwipe(upEvent);
        }
    }

    /**
     * Continuation of the swipe action, we translate the view and perform the swipe.
     * @return boolean should mark this event as processed
     */
    boolean doInterceptMove(MotionEvent moveEvent) {
        boolean isSwiping = false;
        boolean shouldSwipe = false;
        if (mCurrentDelegate != null) {
            shouldSwipe = mCurrentDelegate.shouldSwipe(moveEvent);
        } else {
            // Before any delegate is chosen, both delegates must agree that the move is a swipe.
            if (mStartSwipeDelegate != null && mEndSwipeDelegate != null) {
                shouldSwipe = mStartSwipeDelegate.shouldSwipe(moveEvent) && mEndSwipeDelegate.shouldSwipe(moveEvent);
            } else if (mStartSwipeDelegate != null) {
                shouldSwipe = mStartSwipeDelegate.shouldSwipe(moveEvent);
            } else if (mEndSwipeDelegate != null) {
                shouldSwipe = mEndSwipeDelegate.shouldSwipe(moveEvent);
            }
        }
        if (DEBUG) Log.d(LOG_TAG, "doInterceptMove: shouldSwipe: " + shouldSwipe);

        if (shouldSwipe) {
            // The move that triggers interception is applied immediately, so the view does not lag
            // by one event.
            doMove(moveEvent);
            if (DEBUG) {
                Log.d(LOG_TAG, "doInterceptMove: isSwiping: " + isSwiping() + " ... returning this value");
            }

            // Read after doMove, because doMove updates mSwipeState. Interception happens only
            // once a direction has been chosen.
            isSwiping = isSwiping();
        }

        return isSwiping;
    }

    /**
     * Does the actual swiping of the view.
     */
    void doMove(MotionEvent moveEvent) {
        float x = moveEvent.getX();
        float deltaX = x - mDownX;
        float absX = Math.abs(deltaX);
        float y = moveEvent.getY();
        float deltaY = y - mDownY;
        float absY = Math.abs(deltaY);
        // Slop on either axis counts as movement, but a vertical scroll needs dy to dominate. With
        // slop 8, dx=3 and dy=12 is a scroll, while dx=12 and dy=3 is not.
        boolean exceedsSlop = (absX > mSwipeSlop) || (absY > mSwipeSlop);
        boolean isScrollingVertically = (absY > absX && exceedsSlop);

        if (DEBUG) {
            SwipeLogUtil.dumpTouchInfo(LOG_TAG, "doMove", moveEvent, mDownX, mDownY);
            Log.e(LOG_TAG, "doMove: isScrollingVertically: " + isScrollingVertically);
        }

        // Once mScrolling is set, the rest of the gesture is ignored and the velocity tracker is
        // not fed until resetState clears it.
        if (!mScrolling) {
            // Assumes doInterceptDown has already obtained the tracker for this gesture.
            mVelocity.addMovement(moveEvent);

            if (DEBUG) {
                Log.d(LOG_TAG, "mSwipeSlop = " + mSwipeSlop + ", dx = " + deltaX +
                        " dy = " + deltaY + ", dx > dy: " + (absX > absY));
            }

            // If we are running a vertical scroll but didn't start a swipe yet,
            // let's mark scrolling as true and not handle the rest of the event.
            if (isScrollingVertically && mSwipeState == SwipeState.NONE) {
                mScrolling = true;
                if (DEBUG) Log.d(LOG_TAG, "Scrolling");

            } else {
                // Move the view accordingly to the x - y touch points
                mSwipeState = getSwipeState(deltaX);

                if (isSwiping()) {
                    // Setup runs once per gesture. onFirstSwipe keeps mFirstSwipe set while mView
                    // is null, so it is retried on the next move.
                    if (mFirstSwipe) {
                        onFirstSwipe();
                    }
                    if (mCurrentDelegate != null) {
                        mCurrentDelegate.swipe(deltaX);
                    }
                }
            }
        }
    }

    /**
     * Set up for the first swipe motion event.
     */
    private void onFirstSwipe() {
        if (mView != null) {
            mFirstSwipe = false;
            callSwipeStart();
            initializeSwipingViews();

            View contentView = getContentView();
            // An updater already stored on this content view is reset and reused instead of a
            // second one being created for the same view.
            Object animator = contentView.getTag(R.id.f_animator_tag);
            if (animator instanceof SwipeVisualUpdater) {
                mCurrentAnimator = (SwipeVisualUpdater) animator;
                mCurrentAnimator.reset();
            } else {
                mCurrentAnimator = new SwipeVisualUpdater(mSwipeAnimationDuration, contentView);
                contentView.setTag(R.id.f_animator_tag, mCurrentAnimator);
            }

            View startView = getStartView();
            if (startView != null) {
                mCurrentAnimator.setStartView(startView);
            }

            View endView = getEndView();
            if (endView != null) {
                mCurrentAnimator.setEndView(endView);
            }
        }
    }

    /**
     * Calls the on start for the swipe strategy set.
     */
    void callSwipeStart() {
        // Called right after a direction was chosen, so the state here is LEFT or RIGHT.
        SwipeStrategy strategy = getStrategyForSwipe(getSwipeState());
        if (strategy != null) {
            SwipeStrategy.SwipeListener listener = strategy.getSwipeListener();
            if (listener != null) {
                if (DEBUG) Log.d(LOG_TAG, "Calling onStart()");
                listener.onStart();
            }
        }
    }

    /**
     * Checks if a left to right swipe is valid for the current swipe mView.
     * @param deltaX the delta x position between the initial start x position and the current x position
     * @return true if the swipe is in the correct direction established by the strategy.
     */
    boolean isValidLeftToRight(float deltaX) {
        boolean swipeAllowed = false;
        if (mCurrentDelegate != null) {
            swipeAllowed = mCurrentDelegate.isSwipeValidLeftToRight();
        }
        // A delegate permission bypasses both the sign of deltaX and the start strategy check. The
        // view must still be a HorizontalSwipeLayout.
        return isSwipingView() && ((deltaX > 0 && isStrategyValid(getStrategyForSwipe(SwipeState.LEFT))) || swipeAllowed);
    }

    /**
     * Checks if a right to left swipe is valid for the current swipe mView.
     * @param deltaX the delta x position of the drag
     * @return true if the swipe is in the correct direction established by the strategy.
     */
    boolean isValidRightToLeft(float deltaX) {
        boolean swipeAllowed = false;
        if (mCurrentDelegate != null) {
            swipeAllowed = mCurrentDelegate.isSwipeValidRightToLeft();
        }
        return isSwipingView() && ((deltaX < 0 && isStrategyValid(getStrategyForSwipe(SwipeState.RIGHT))) || swipeAllowed);
    }

    /**
     * Detects if the view set to swipe is a HorizontalSwipeLayout.
     */
    private boolean isSwipingView() {
        boolean isSwipingView = mView instanceof HorizontalSwipeLayout;
        if (!isSwipingView) {
            Log.d(LOG_TAG,"The swipe view in the container is not an instance of HorizontalSwipeLayout - no swipe will be visible");
        }
        return isSwipingView;
    }

    /**
     * Sets the correct SwipeState for the current swipe.
     * @param deltaX the x delta position.
     */
    SwipeState getSwipeState(float deltaX) {
        SwipeState currentSwipeState;
        if (mCurrentDelegate != null) {
            // With an active delegate, the direction stays locked unless that delegate asks for it
            // to be reassessed.
            if (mCurrentDelegate.shouldReassessSwipeState()) {
                currentSwipeState = updateSwipeState(deltaX);
            } else {
                currentSwipeState = mSwipeState;
            }
        } else {
            currentSwipeState = updateSwipeState(deltaX);
        }
        return currentSwipeState;
    }

    private SwipeState updateSwipeState(float deltaX) {
        SwipeState swipeState;
        // Slop is required only to start a swipe. Once swiping, small deltas near the origin are
        // still assessed. Left-to-right is tested first, so if the delegate allows both
        // directions, LEFT wins.
        if ((Math.abs(deltaX) > mSwipeSlop || isSwiping())) {
            if (mStartSwipeDelegate != null && isValidLeftToRight(deltaX)) {
                // Choosing a direction also swaps mCurrentDelegate. From here on the delegate for
                // that side handles swipe, finish and reassessment.
                mCurrentDelegate = mStartSwipeDelegate;
                swipeState = SwipeState.LEFT;
            } else if (mEndSwipeDelegate != null && isValidRightToLeft(deltaX)) {
                mCurrentDelegate = mEndSwipeDelegate;
                swipeState = SwipeState.RIGHT;
            } else {
                swipeState = SwipeState.NONE;
            }
        } else {
            swipeState = SwipeState.NONE;
        }
        return swipeState;
    }

    /**
     * Gets the View that's underneath the given x,y coordinates, using the container view.
     *
     * @param containerView The view that contains the view to swipe.
     * @param x X coordinate to probe View for
     * @param y Y coordinate to probe View for
     * @return a view, if found
     */
    protected View getViewForContainer(View containerView, float x, float y) {
        View v = null;
        if (containerView instanceof RecyclerView) {
            v = ((RecyclerView) containerView).findChildViewUnder(x, y);
        } else if (containerView instanceof ListView) {
            ListView listView = ((ListView) containerView);
            // pointToPosition returns an adapter position, but getChildAt takes an index among the
            // visible children. For example, position 12 with first visible 10 gives child 2. A
            // miss yields a negative index, and getChildAt then returns null.
            int position = listView.pointToPosition((int)x, (int)y) - listView.getFirstVisiblePosition();
            v = listView.getChildAt(position);
        }

        if (v == null) {
            Log.e(LOG_TAG,"Unable to find the view to swipe. Please make sure the scrolling container is supported.");
        }

        return v;
    }

    /**
     * Validates if a strategy is okay to use for the swipe
     * @param strategy the SwipeStrategy to set
     * @return true if it's valid
     */
    boolean isStrategyValid(SwipeStrategy strategy) {
        // TODO - Check if the input of the strategy is correct.
        return strategy != null;
    }

    /**
     * @return true if the view is being currently swiped
     */
    protected boolean isSwiping() {
        return mSwipeState != SwipeState.NONE;
    }

    /**
     * @return the SwipeStrategy for the given SwipeState
     */
    SwipeStrategy getStrategyForSwipe(SwipeState state) {
        SwipeStrategy strategy;
        switch (state) {
            case LEFT:
                strategy = mStartStrategy;
                break;
            case RIGHT:
                strategy = mEndStrategy;
                break;
            default:
                strategy = null;
                break;
        }
        return strategy;
    }

    /**
     * Will return the maximum swiping distance for the view. If the previous value hasn't been set,
     * then the result will be calculated using the size of half of the view.
     *
     * @param v A view to determine the max swipe distance
     * @return The max distance.
     */
    int getSwipeThreshold(View v) {
       // The threshold is computed once and cached until resetState. For a row 720 px wide it
       // becomes 360; with no view it becomes 0.
       if (mSwipeThreshold == INVALID_SWIPE_THRESHOLD) {
           if (v != null) {
               mSwipeThreshold = v.getWidth() / 2;
           } else {
               mSwipeThreshold = 0;
           }
       }

       return mSwipeThreshold;
    }

    /**
     * Initialize the start and end views for setting up the swipe action.
     */
    void initializeSwipingViews() {
        View swipeView = mView;

        if (mSwipeLayoutView == null) {
            // The cast relies on the swipe state having been set through isValidLeftToRight or
            // isValidRightToLeft, which both require mView to be a HorizontalSwipeLayout.
            mSwipeLayoutView = (HorizontalSwipeLayout) swipeView;
        }

        // Layout delegates are installed once per swipe. mSwipeLayoutDelegate comes from the
        // current delegate and supplies the view ids looked up below.
        if (mSwipeLayoutDelegate == null) {
            if (mCurrentDelegate != null) {
                mSwipeLayoutDelegate = mCurrentDelegate.createLayoutDelegate();
            }
            if (mStartStrategy != null && mStartSwipeDelegate != null) {
                mSwipeLayoutView.setStartLayoutDelegate(mStartSwipeDelegate.createLayoutDelegate());
            }
            if (mEndStrategy != null && mEndSwipeDelegate != null) {
                mSwipeLayoutView.setEndLayoutDelegate(mEndSwipeDelegate.createLayoutDelegate());
            }
        }

        // Obtain the content view
        if (mContentView == null) {
            mContentView = swipeView.findViewById(R.id.f_list_content);
            // Brought to the front so the content draws above the action views it slides over.
            mContentView.bringToFront();
        }

        if (mStartView == null && mStartStrategy != null) {
            int startViewId = mSwipeLayoutDelegate.getStartViewId();
            mStartView = swipeView.findViewById(startViewId);
            // If the layout has no action view with that id, one is built from the strategy's
            // actions.
            if (mStartView == null) {
                mStartView = mSwipeLayoutView.createStartActionsView(mStartStrategy.getActions());
            }
        }

        if (mEndView == null && mEndStrategy != null) {
            int endViewId = mSwipeLayoutDelegate.getEndViewId();
            mEndView = swipeView.findViewById(endViewId);
            if (mEndView == null) {
                mEndView = mSwipeLayoutView.createEndActionsView(mEndStrategy.getActions());
            }
        }
    }

    /**
     * Hides the swipe views and resets the horizontal translation of the content view to zero.
     */
    protected void hideSwipingViews() {
        if (mStartView != null) {
            mStartView.setVisibility(View.GONE);
        }
        if (mEndView != null) {
            mEndView.setVisibility(View.GONE);
        }
        if (mContentView != null) {
            mContentView.setTranslationX(0);
        }
    }

    SwipeState getSwipeState() {
        return mSwipeState;
    }

    VelocityTracker getVelocity() {
        return mVelocity;
    }

    float getDownX() {
        return mDownX;
    }

    float getDownY() {
        return mDownY;
    }

    int getMinFlingVelocity() {
        return mMinFlingVelocity;
    }

    float getRawDownX() {
        return mRawDownX;
    }

    float getRawDownY() {
        return mRawDownY;
    }

    View getView() {
        return mView;
    }

    void setView(View view) {
        mView = view;
    }

    View getContentView() {
        return mContentView;
    }

    View getStartView() {
        return mStartView;
    }

    View getEndView() {
        return mEndView;
    }

    SwipeVisualUpdater getCurrentAnimator() {
        return mCurrentAnimator;
    }

    int getSwipeSlop() {
        return mSwipeSlop;
    }

    void setSwipeState(SwipeState state) {
        mSwipeState = state;
    }

}
