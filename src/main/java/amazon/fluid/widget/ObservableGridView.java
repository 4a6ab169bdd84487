/*
 * A GridView whose scroll callbacks all pass through an AbsListViewScrollObserver. That observer
 * measures scroll deltas for the added change listeners and forwards each call to any listener set
 * by the caller.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that tells its listeners how far its content scrolls.
 */
public class ObservableGridView extends GridView implements ObservableAbsListView {

    private final AbsListViewScrollObserver mObserver = new AbsListViewScrollObserver();

    public ObservableGridView(final Context context) {
        this(context, null);
    }

    public ObservableGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The observer is installed through super, so it stays the real listener no matter what
        // callers set later.
        super.setOnScrollListener(mObserver);
    }

    @Override
    public void setOnScrollListener(final OnScrollListener listener) {
        // Callers' listeners are kept inside the observer instead of replacing it.
        mObserver.mOnScrollListener = listener;
    }

    @Override
    public void addScrollChangeListener(final ScrollChangeListener listener) {
        mObserver.mNotifier.add(listener);
    }

    @Override
    public void removeScrollChangeListener(final ScrollChangeListener listener) {
        mObserver.mNotifier.remove(listener);
    }

    @Override
    public int getDistanceFromTop() {
        return AbsListViewScrollObserver.getDistanceFromTop(this);
    }
}
