package amazon.fluid.widget;

import android.view.View;

/**
 * Names the views of a swipe row that show its start and end actions.
 */
class SwipeLayoutDelegate {

    private static final int START_VIEW_ID = View.generateViewId();
    private static final int END_VIEW_ID = View.generateViewId();

    int getStartViewId() {
        return START_VIEW_ID;
    }

    int getEndViewId() {
        return END_VIEW_ID;
    }
}
