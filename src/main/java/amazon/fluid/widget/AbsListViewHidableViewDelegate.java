/*
 * Shares scroll handling between the grid and list hidable-view controllers. It registers on the
 * container's scroll changes and passes each vertical delta to the owning controller, which moves
 * the hidable view. When the top padding changes, a one-shot layout listener scrolls the content
 * by the padding difference. Scrolls started here are flagged so they do not also move the hidable
 * view.
 */
package amazon.fluid.widget;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

/**
 * This class is a delegate class that implements common functionality between GridView and ListView
 * hidable view controllers.
 */
class AbsListViewHidableViewDelegate<CONTAINER extends AbsListView & ObservableAbsListView> {

    /**
     * Set by scrollBy so that the next scroll callback is swallowed instead of moving the hidable
     * view, because that scroll came from this class and not the user; the callback clears it.
     */
    private boolean mIgnoreNextScroll;
    private CONTAINER mObservableAbsListView;
    private HidableViewController mHidableViewController;
    private final AbsListViewHidableViewDelegate<CONTAINER>.ListViewListener mListener = new ListViewListener();

    public AbsListViewHidableViewDelegate(HidableViewController hidableViewController) {
        mHidableViewController = hidableViewController;
    }

    protected void setScrollingViewPaddingTop(final int paddingTop) {
        if (mObservableAbsListView != null) {
            // This must run before the controller applies the new padding, so getPaddingTop still
            // returns the old value; for example, an old padding of 100 and a new one of 60 give a
            // difference of 40, which is scrolled after the next layout.
            final int paddingDifference = mObservableAbsListView.getPaddingTop() - paddingTop;
            final ViewTreeObserver viewTreeObserver = mObservableAbsListView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new PaddingViewTreeObserver(paddingDifference));
        }
    }

    public void onSetScrollingContainer(CONTAINER scrollingContainer) {
        mObservableAbsListView = scrollingContainer;
        mObservableAbsListView.addScrollChangeListener(mListener);
    }

    public void onScrollingContainerRemoved(CONTAINER scrollingContainer) {
        mObservableAbsListView.removeScrollChangeListener(mListener);
    }

    public void adjustScrollPosition() {
        if (mObservableAbsListView != null) {
            int firstVisiblePos = mObservableAbsListView.getFirstVisiblePosition();
            // Alignment happens only while position 0 is visible; for example, a first child top
            // of 120 with a visible hidable height of 80 scrolls by 40.
            if (firstVisiblePos == 0) {
                View view = mObservableAbsListView.getChildAt(0);
                if (view != null) {
                    int firstViewTop = view.getTop();
                    int hidableHeight = mHidableViewController.getHidableViewVisibleHeight();
                    if (firstViewTop != hidableHeight) {
                        int scrollAdjustment = firstViewTop - hidableHeight;
                        scrollBy(scrollAdjustment);
                    }
                }
            }
        }
    }

    private void scrollBy(int dy) {
        mIgnoreNextScroll = true;
        mObservableAbsListView.smoothScrollBy(dy, 0);
    }

    private class ListViewListener implements ScrollChangeListener {

        @Override
        public void onScrollChanged(final int deltaX, final int deltaY) {
            if (mIgnoreNextScroll) {
                mIgnoreNextScroll = false;
            } else {
                mHidableViewController.onScrollBy(deltaY);
            }
        }
    }

    private class PaddingViewTreeObserver implements ViewTreeObserver.OnGlobalLayoutListener {

        private final int mScrollValue;

        public PaddingViewTreeObserver(final int scrollValue) {
            mScrollValue = scrollValue;
        }

        @Override
        public void onGlobalLayout() {
            scrollBy(mScrollValue);
            HidableViewController.removeGlobalLayoutListener(mObservableAbsListView, this);
        }
    }
}
