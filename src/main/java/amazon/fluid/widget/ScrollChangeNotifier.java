/*
 * Keeps the change listeners of one view, without duplicates, and calls each of them with nonzero
 * deltas.
 */
package amazon.fluid.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The scroll change listeners of one observable view.
 */
class ScrollChangeNotifier {
    private final List<ScrollChangeListener> mListeners = new ArrayList<>();

    void add(final ScrollChangeListener listener) {
        // A listener that is added twice is still called only once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    void remove(final ScrollChangeListener listener) {
        mListeners.remove(listener);
    }

    void notifyScrolled(final int deltaX, final int deltaY) {
        if (deltaX == 0 && deltaY == 0) {
            return;
        }
        // Iterating over a copy lets listeners add or remove themselves during the call.
        for (ScrollChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onScrollChanged(deltaX, deltaY);
        }
    }
}
