package amazon.fluid.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;

/**
 * Contains common functionality for hidable view implementations.
 *
 * Installed scroll listeners will forward scrolling events into the controller, which in turn
 * translates the y coordinates of the installed views being hidden to offset them.
 *
 */
@SuppressWarnings("unused")
public abstract class HidableViewController<CONTAINER extends ViewGroup> {

    /**
     * Tag for logging
     */
    protected static final String TAG = HidableViewController.class.getSimpleName();

    /**
     * A maximum hide distance that signals not to use the maximum hide distance.
     */
    public static final int NO_MAX_HIDE_DISTANCE = -1;

    /**
     * Number of pixels from top at which open/closed view are defined.
     */
    private static final int CLOSED_THRESHOLD_PX = 5;

    protected CONTAINER mScrollingView;
    /**
     * Stays -1 until a hidable view is set. It can be 0 if that view is not measured yet; the
     * layout listener then updates it.
     */
    private int mHidableViewHeight = -1;
    private View mHidableView;
    private View mMaxHideView;
    /**
     * While this is NO_MAX_HIDE_DISTANCE, the hidable view's own height is used as the hide
     * distance.
     */
    private int mMaxHideDistance = NO_MAX_HIDE_DISTANCE;
    private PaddingAdjustmentGlobalLayoutListener mPaddingListener =
            new PaddingAdjustmentGlobalLayoutListener();
    private ViewPropertyAnimator mAnimator;

    /**
     * Sets the ScrollingContainer that has the hidable view.
     *
     * @param container The scrolling container.
     */
    public void setScrollingContainer(CONTAINER container) {
        // Setting the same container again does nothing. A previous container is detached before
        // the new one is set up.
        if (container != mScrollingView) {
            if (mScrollingView != null) {
                onScrollingContainerRemoved(mScrollingView);
            }
            if (container == null) {
                mScrollingView = null;
            } else {
                mScrollingView = container;
                // Lets content draw inside the top padding, so it shows behind the hidable view as
                // that view slides away.
                mScrollingView.setClipToPadding(false);
                initializeValues();
                onSetScrollingContainer();
            }
        }
    }

    abstract protected void onSetScrollingContainer();

    abstract protected void onScrollingContainerRemoved(CONTAINER scrollingContainer);

    /**
     * Sets the view being hidden when scrolling.
     *
     * @param hidableView The hidable view.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setHidableView(View hidableView) {
        if (mHidableView != hidableView) {
            if (mHidableView != null) {
                ViewTreeObserver vto = mHidableView.getViewTreeObserver();
                // A dead ViewTreeObserver throws if it is used, so removal is skipped once it is
                // no longer alive.
                if (vto.isAlive()) {
                    // removeOnGlobalLayoutListener exists only from API 16. Older versions use the
                    // deprecated name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        //noinspection deprecation
                        vto.removeGlobalOnLayoutListener(mPaddingListener);
                    } else {
                        vto.removeOnGlobalLayoutListener(mPaddingListener);
                    }
                }
            }

            mHidableView = hidableView;
            if (mHidableView != null) {
                mHidableViewHeight = mHidableView.getHeight();
                // The listener stays registered for as long as this view is the hidable view, and
                // it runs on every layout pass.
                mHidableView.getViewTreeObserver().addOnGlobalLayoutListener(mPaddingListener);
            }
            initializeValues();
        }
    }

    /**
     * Initialize any values already calculated based on the views being set
     */
    void initializeValues() {
        // Needs both views and a measured height. The top padding then equals the hidable view
        // height, so the first item starts below it.
        if (mScrollingView != null && mHidableView != null && mHidableViewHeight != 0) {
            setScrollingViewPaddingTopInternal(mHidableViewHeight);
        }
    }

    /**
     * Cancel any pending animators on the hidable view.
     */
    public void cancelAnimators() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    /**
     * Finish a scroll animation, either opening or closing
     */
    protected void finishScroll() {
        if (mHidableView == null) {
            return;
        }
        // For example, with a hide distance of 100: a translation of -97 leaves 3 px (at most 5),
        // so the view snaps closed to -100. A translation of -50 leaves 50 px, so it animates open
        // to 0.
        if (getHideDistance() - (int) Math.abs(mHidableView.getTranslationY()) > CLOSED_THRESHOLD_PX) {
            mAnimator = mHidableView.animate().translationY(0f);
            mAnimator.start();
        } else {
            mAnimator = mHidableView.animate().translationY(getHideDistance() * -1);
            mAnimator.start();
        }
    }

    /**
     * Adjust the scrolling view padding if it differs from the given value.
     * @param paddingTop The new padding top.
     */
    private void setScrollingViewPaddingTopInternal(int paddingTop) {
        if (mScrollingView != null) {
            // Skipped when unchanged, so overrides do not schedule scroll corrections for a
            // padding that stays the same.
            if (mScrollingView.getPaddingTop() != paddingTop) {
                setScrollingViewPaddingTop(paddingTop);
            }
        }
    }

    /**
     * Override to adjust the height of the scrolling view.
     */
    protected void setScrollingViewPaddingTop(int paddingTop) {
        mScrollingView.setPadding(mScrollingView.getPaddingLeft(),
                paddingTop,
                mScrollingView.getPaddingRight(),
                mScrollingView.getPaddingBottom());
    }

    /**
     * Shows the hidable view.
     */
    public void showHidableView() {
        if (mHidableView != null) {
            mHidableView.setTranslationY(0);
        }
    }

    /**
     * Hides the hidable view (scrolls it off the screen).
     */
    public void hideHidableView() {
        if (mHidableView != null) {
            mHidableView.setTranslationY(getHideDistance() * -1);
        }
    }

    /**
     * Scroll the hidable view by the given dy (up and negative down) units.
     *
     * @param dy The units to move the view.
     */
    public void onScrollBy(final int dy) {
        if (mHidableView != null) {
            // Positive dy moves the view up and negative dy moves it down. The result is clamped
            // to [-hideDistance, 0]. For example, with a translation of -30 and a distance of 100:
            // dy 50 gives -80, and dy 100 gives -130, which is clamped to -100.
            float newTranslationY = mHidableView.getTranslationY() - dy;
            newTranslationY = Math.max(getHideDistance() * -1, Math.min(newTranslationY, 0));
            mHidableView.setTranslationY(newTranslationY);
        }
    }

    /**
     * @return The hide distance (ie how far the view is allowed to scroll off the screen).
     */
    private int getHideDistance() {
        return mMaxHideDistance == NO_MAX_HIDE_DISTANCE ? mHidableViewHeight : mMaxHideDistance;
    }

    /**
     * Gets the set max hide distance.
     */
    public int getMaxHideDistance() {
        return mMaxHideDistance;
    }

    /**
     * Sets the max hide distance (ie how far the view is allowed to scroll off the screen).
     */
    public void setMaxHideDistance(int maxHideDistance) {
        this.mMaxHideDistance = maxHideDistance;
    }

    /**
     * Sets the max hide distance using the height of the given view.
     *
     * If the height is not currently set, the hide distance will be set on the next layout pass
     * of the hidable view.
     * @param maxHideView The view to use to determine the max hide distance.
     */
    public void setMaxHideDistance(View maxHideView) {
        mMaxHideView = maxHideView;
        if (maxHideView == null) {
            setMaxHideDistance(NO_MAX_HIDE_DISTANCE);
        } else if (maxHideView.getHeight() != 0) {
            setMaxHideDistance(maxHideView.getHeight());
        }
    }

    /** A listener used when a change in the layout view could affect the scroll adjustment. */
    class ScrollAdjustmentViewTreeObserver implements ViewTreeObserver.OnGlobalLayoutListener {
        public ScrollAdjustmentViewTreeObserver() {
        }

        @Override
        public void onGlobalLayout() {
            // Removed before adjusting, so it acts only on the first layout after registration.
            removeGlobalLayoutListener(mScrollingView, this);
            adjustScrollPosition();
        }
    }

    /**
     * Perform any scroll adjustments required for the scrolling container.
     */
    public void adjustScrollPosition() {}

    /**
     * Get the visible height of the hidable view.
     * @return The visible height.
     */
    public int getHidableViewVisibleHeight() {
        if (mHidableView == null) {
            return 0;
        } else {
            // For example, a height of 120 with a translation of -50 gives 70. The cast drops any
            // fractional part of the translation.
            return mHidableView.getHeight() + (int) mHidableView.getTranslationY();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view != null) {
            ViewTreeObserver vto = view.getViewTreeObserver();
            if (vto.isAlive()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    vto.removeGlobalOnLayoutListener(listener);
                } else {
                    vto.removeOnGlobalLayoutListener(listener);
                }
            }
        }
    }

    /**
     * Listener to adjust the padding of the scrolling view based on the change in
     * the size of the hidable view, and to update the max hide distance from the max hide view.
     */
    private class PaddingAdjustmentGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            int hidableViewHeight = mHidableView.getHeight();
            if (mHidableViewHeight != hidableViewHeight) {
                mHidableViewHeight = hidableViewHeight;
                setScrollingViewPaddingTopInternal(mHidableViewHeight);
            }
            // While a max hide view is set, its height overwrites any distance set directly by
            // number.
            if (mMaxHideView != null && mMaxHideView.getHeight() != mMaxHideDistance) {
                setMaxHideDistance(mMaxHideView.getHeight());
            }
        }
    }
}
