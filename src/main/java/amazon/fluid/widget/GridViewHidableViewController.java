/*
 * Moves a hidable view as an observable grid view scrolls. Container registration, padding-driven
 * scroll correction and first-item alignment go to the shared delegate, while the base controller
 * handles translation and padding.
 */
package amazon.fluid.widget;

import android.widget.AbsListView;

/**
 * This class notifies a hidable view when a grid view has scrolled.
 */
public class GridViewHidableViewController extends HidableViewController<ObservableGridView> {

    private final AbsListViewHidableViewDelegate<ObservableGridView> mDelegate =
            new AbsListViewHidableViewDelegate<ObservableGridView>(this);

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
    public void onScrollingContainerRemoved(ObservableGridView scrollingContainer) {
        mDelegate.onScrollingContainerRemoved(scrollingContainer);
    }

    @Override
    public void adjustScrollPosition() {
        mDelegate.adjustScrollPosition();
    }
}
