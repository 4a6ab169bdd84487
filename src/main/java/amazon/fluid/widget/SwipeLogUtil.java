/*
 * Formats swipe touch events as debug log lines, giving offsets from the gesture's down point.
 */
package amazon.fluid.widget;

import android.util.Log;
import android.view.MotionEvent;

/**
 * Debug log lines for swipe touch events.
 */
final class SwipeLogUtil {

    private SwipeLogUtil() {
    }

    static String actionToString(final int action) {
        return MotionEvent.actionToString(action);
    }

    static void dumpTouchInfo(final String tag, final String where, final MotionEvent event,
            final float downX, final float downY) {
        // For example, a move to x=130 after a down at x=100 logs dx=30.0.
        Log.d(tag, where + ": " + actionToString(event.getAction()) + " x=" + event.getX()
                + " y=" + event.getY() + " dx=" + (event.getX() - downX) + " dy=" + (event.getY() - downY));
    }
}
