package amazon.fluid.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

/**
 * The layout a screen shows its snackbars in; a snackbar made on any view inside it attaches here.
 */
public class SnackbarLayout extends CoordinatorLayout {

    public SnackbarLayout(final Context context) {
        super(context);
    }

    public SnackbarLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
