/*
 * A ScrollView that turns each scroll position change into a delta and passes it to its registered
 * change listeners through a ScrollChangeNotifier.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listeners how far it scrolls.
 */
public class ObservableScrollView extends ScrollView {

    private final ScrollChangeNotifier mNotifier = new ScrollChangeNotifier();

    public ObservableScrollView(final Context context) {
        this(context, null);
    }

    public ObservableScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void addScrollChangeListener(final ScrollChangeListener listener) {
        mNotifier.add(listener);
    }

    public void removeScrollChangeListener(final ScrollChangeListener listener) {
        mNotifier.remove(listener);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A move from t=100 to t=120 reports deltaY 20; an unchanged position reports nothing,
        // because the notifier drops zero deltas.
        mNotifier.notifyScrolled(l - oldl, t - oldt);
    }
}
