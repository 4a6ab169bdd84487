package amazon.fluid.util;

import android.view.ActionMode;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Keeps the positions selected in a list while its contextual action mode runs. The mode's
 * callback reports the mode's start and end; ending it clears the selection.
 */
public class ContextualSelectionManager {

    private final SortedSet<Integer> mSelectedPositions = new TreeSet<>();
    private Object mActionMode;

    public ContextualSelectionManager(final SelectionActionModeCallback callback) {
        callback.setMultiSelector(this);
    }

    public void setItemSelected(final int position, final boolean selected) {
        if (selected) {
            mSelectedPositions.add(position);
        } else {
            mSelectedPositions.remove(position);
        }
    }

    public boolean isItemSelected(final int position) {
        return mSelectedPositions.contains(position);
    }

    /** Selected positions in ascending order. */
    public Integer[] getSelectedPositions() {
        return mSelectedPositions.toArray(new Integer[mSelectedPositions.size()]);
    }

    public boolean isInActionMode() {
        return mActionMode != null;
    }

    void startActionModeInternal(final ActionMode mode) {
        mActionMode = mode;
    }

    void startActionModeInternal(final android.support.v7.view.ActionMode mode) {
        mActionMode = mode;
    }

    void endActionModeInternal() {
        mActionMode = null;
        mSelectedPositions.clear();
    }
}
