/*
 * Moves a hidable view as a RecyclerView scrolls. Vertical deltas go to the base controller,
 * running animations stop while the list is dragged or settling, and on idle the view snaps shown
 * or hidden. Setting the container queues a one-shot pass that aligns the first item below the
 * hidable view. A padding change scrolls the content by the difference after layout.
 */
package amazon.fluid.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * This class notifies a hidable view when a RecyclerView has scrolled.
 */
public class RecyclerViewHidableViewController extends HidableViewController<RecyclerView> {

    private boolean mIgnoreNextScroll;

    private final RecyclerViewScrollListener mListener = new RecyclerViewScrollListener();

    @Override
    protected void setScrollingViewPaddingTop(int paddingTop) {
        // This is read before super applies the new padding, so it is the old value minus the new;
        // for example, going from 100 to 60 queues a scroll of 40 after the next layout.
        final int paddingDifference = mScrollingView.getPaddingTop() - paddingTop;
        final ViewTreeObserver viewTreeObserver = mScrollingView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new PaddingViewTreeObserver(paddingDifference));
        super.setScrollingViewPaddingTop(paddingTop);
    }

    @Override
    public void onSetScrollingContainer() {
        mScrollingView.setOnScrollListener(mListener);
        mScrollingView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ScrollAdjustmentViewTreeObserver());
    }

    /**
     * Aligns the top of the first item with the visible bottom of the hidable view when the
     * first item is shown.
     */
    @Override
    public void adjustScrollPosition() {
        if (mScrollingView != null) {
            // Alignment only happens while adapter position 0 has a view holder, that is, while
            // the top of the list is laid out.
            if (mScrollingView.findViewHolderForPosition(0) == null) {
                return;
            }
            View view = mScrollingView.getChildAt(0);
            if (view != null) {
                int firstViewTop = view.getTop();
                int hidableHeight = getHidableViewVisibleHeight();
                if (firstViewTop != hidableHeight) {
                    // For example, a first child top of 120 and a visible hidable height of 80
                    // (height 100, translation -20) give a scroll of 40.
                    int scrollAdjustment = firstViewTop - hidableHeight;
                    scrollBy(scrollAdjustment);
                }
            }
        }
    }

    @Override
    public void onScrollingContainerRemoved(RecyclerView scrollingContainer) {
        scrollingContainer.setOnScrollListener(null);
    }

    private void scrollBy(int scrollAdjustment) {
        // ignores the scroll callback this scrollBy triggers, as it is caused by this class
        // and should not move the hidable view.
        mIgnoreNextScroll = true;
        mScrollingView.scrollBy(0, scrollAdjustment);
        // The callback runs during scrollBy, or not at all when nothing moved.
        mIgnoreNextScroll = false;
    }

    private class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // This consumes the flag set by scrollBy, so a scroll this class caused is not applied
            // to the hidable view.
            if (mIgnoreNextScroll) {
                mIgnoreNextScroll = false;
            } else {
                onScrollBy(dy);
            }
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView,
                final int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    cancelAnimators();
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    // finishScroll snaps the view fully hidden if it is within 5 pixels of the
                    // hide distance, and fully shown otherwise.
                    finishScroll();
                    break;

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
            // The listener is removed after its first call, so each padding change scrolls only
            // once.
            HidableViewController.removeGlobalLayoutListener(mScrollingView, this);
        }
    }
}
