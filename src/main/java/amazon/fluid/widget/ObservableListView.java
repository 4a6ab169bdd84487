package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that tells its listeners how far its content scrolls.
 */
public class ObservableListView extends ListView implements ObservableAbsListView {

    private final ScrollChangeNotifier mNotifier = new ScrollChangeNotifier();
    private OnScrollListener mOnScrollListener;
    private int mLastPosition = -1;
    private int mLastTop;

    public ObservableListView(final Context context) {
        this(context, null);
    }

    public ObservableListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                    final int visibleItemCount, final int totalItemCount) {
                onItemsScrolled(firstVisibleItem);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * The scroll is measured on the item that was first shown last time, while it is still shown.
     */
    private void onItemsScrolled(final int firstVisibleItem) {
        final int index = mLastPosition - firstVisibleItem;
        if (mLastPosition >= 0 && index >= 0 && index < getChildCount()) {
            mNotifier.notifyScrolled(0, mLastTop - getChildAt(index).getTop());
        }
        final View first = getChildAt(0);
        mLastPosition = first == null ? -1 : firstVisibleItem;
        mLastTop = first == null ? 0 : first.getTop();
    }

    @Override
    public void setOnScrollListener(final OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public void addScrollChangeListener(final ScrollChangeListener listener) {
        mNotifier.add(listener);
    }

    @Override
    public void removeScrollChangeListener(final ScrollChangeListener listener) {
        mNotifier.remove(listener);
    }

    /**
     * Known only while the first item is shown; its rows above have no measured heights.
     */
    @Override
    public int getDistanceFromTop() {
        final View first = getChildAt(0);
        if (first == null || getFirstVisiblePosition() != 0) {
            return UNKNOWN_DISTANCE;
        }
        return getPaddingTop() - first.getTop();
    }
}
