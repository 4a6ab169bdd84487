/*
 * Moves a hidable view as an observable list view scrolls. Container registration, padding-driven
 * scroll correction and first-item alignment go to the shared delegate, while the base controller
 * handles translation and padding.
 */
package amazon.fluid.widget;

import android.widget.AbsListView;

/**
 * This class notifies a hidable view when a list view has scrolled.
 */
public class ListViewHidableViewController extends HidableViewController<ObservableListView> {

    private final AbsListViewHidableViewDelegate<ObservableListView> mDelegate =
            new AbsListViewHidableViewDelegate<ObservableListView>(this);

    @Override
    protected void setScrollingViewPaddingTop(int paddingTop) {
        // The delegate is called first so it reads the current padding top before super replaces
        // it.
        mDelegate.setScrollingViewPaddingTop(paddingTop);
        super.setScrollingViewPaddingTop(paddingTop);
    }

    @Override
    public void onSetScrollingContainer() {
        mDelegate.onSetScrollingContainer(mScrollingView);
    }

    @Override
    public void onScrollingContainerRemoved(ObservableListView scrollingContainer) {
        mDelegate.onScrollingContainerRemoved(scrollingContainer);
    }

    @Override
    public void adjustScrollPosition() {
        mDelegate.adjustScrollPosition();
    }
}
