package amazon.fluid.widget;

import android.view.View;
import android.widget.AbsListView;

/**
 * The scroll listener of an observable list or grid: it hands each call on to the view's own
 * listener and tells the scroll change listeners how far the content scrolled.
 */
class AbsListViewScrollObserver implements AbsListView.OnScrollListener {

    final ScrollChangeNotifier mNotifier = new ScrollChangeNotifier();
    AbsListView.OnScrollListener mOnScrollListener;
    private int mLastPosition = -1;
    private int mLastTop;

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {
        onItemsScrolled(view, firstVisibleItem);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * The scroll is measured on the item that was first shown last time, while it is still shown.
     */
    private void onItemsScrolled(final AbsListView view, final int firstVisibleItem) {
        final int index = mLastPosition - firstVisibleItem;
        if (mLastPosition >= 0 && index >= 0 && index < view.getChildCount()) {
            mNotifier.notifyScrolled(0, mLastTop - view.getChildAt(index).getTop());
        }
        final View first = view.getChildAt(0);
        mLastPosition = first == null ? -1 : firstVisibleItem;
        mLastTop = first == null ? 0 : first.getTop();
    }

    /**
     * Known only while the first item is shown; its rows above have no measured heights.
     */
    static int getDistanceFromTop(final AbsListView view) {
        final View first = view.getChildAt(0);
        if (first == null || view.getFirstVisiblePosition() != 0) {
            return ObservableAbsListView.UNKNOWN_DISTANCE;
        }
        return view.getPaddingTop() - first.getTop();
    }
}
