package amazon.fluid.widget;

import android.view.View;

/**
 * One action a swiped row offers: a label, and what the action does to the row.
 */
public class SwipeAction {

    /**
     * Runs the action on the row it was chosen for.
     */
    public interface OnActionListener {
        void onAction(View row);
    }

    private final CharSequence mLabel;
    private final OnActionListener mListener;

    public SwipeAction(final CharSequence label, final OnActionListener listener) {
        mLabel = label;
        mListener = listener;
    }

    public CharSequence getLabel() {
        return mLabel;
    }

    public void perform(final View row) {
        if (mListener != null) {
            mListener.onAction(row);
        }
    }
}
