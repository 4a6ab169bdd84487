package amazon.fluid.widget;

/**
 * This class notifies a hidable view when a scroll view has scrolled.
 */
public class ScrollViewHidableViewController extends HidableViewController<ObservableScrollView> {

    private final ScrollViewListener mListener = new ScrollViewListener();

    @Override
    public void onSetScrollingContainer() {
        // Removed again in onScrollingContainerRemoved. Padding changes here use the base class
        // only, with no scroll correction.
        mScrollingView.addScrollChangeListener(mListener);
    }

    @Override
    public void onScrollingContainerRemoved(ObservableScrollView scrollingContainer) {
        scrollingContainer.removeScrollChangeListener(mListener);
    }

    private class ScrollViewListener implements ScrollChangeListener {

        /**
         * Passed to canScrollVertically, where a negative value checks scrolling toward the top
         * and a positive one toward the bottom.
         */
        private static final int DIRECTION_UP = -1;
        private static final int DIRECTION_DOWN = 1;

        @Override
        public void onScrollChanged(final int deltaX, final int deltaY) {
            // Only forward the scroll while the view can still scroll in the checked direction.
            if ((deltaY < 0 && mScrollingView.canScrollVertically(DIRECTION_DOWN))
                    || (deltaY > 0 && mScrollingView.canScrollVertically(DIRECTION_UP))) {
                // Positive deltaY hides the view and negative deltaY shows it, within the bounds
                // set in onScrollBy.
                onScrollBy(deltaY);
            }
        }
    }
}
