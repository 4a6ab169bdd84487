/*
 * Implements both the framework and the support-library action mode callbacks with the same logic,
 * so one subclass can drive either kind of action mode. Creating the mode inflates the menu
 * resource and sets the title given to the constructor. Preparing hands the mode to the selection
 * manager, a click passes the manager's selected positions and the item id to the abstract
 * executeActionForSelectedItems, and destroying tells the manager the mode ended. setMultiSelector
 * must be called before prepare, click or destroy, since those dereference the manager without a
 * null check.
 */
package amazon.fluid.util;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * A SelectionActionModeCallback is an ActionMode Callback ( {@link ActionMode.Callback} or
 * {@link android.support.v7.view.ActionMode.Callback} which a ContextualSelectionManager can
 * associate with its ActionMode.
 */
public abstract class SelectionActionModeCallback
        implements ActionMode.Callback, android.support.v7.view.ActionMode.Callback {

    private final int mModeMenuId;

    private final String mModeTitle;

    /**
     * Stays null until the package-private setMultiSelector runs.
     */
    private ContextualSelectionManager mSelectionManager;

    public SelectionActionModeCallback(final int modeMenuId, final String modeTitle) {
        mModeMenuId = modeMenuId;
        mModeTitle = modeTitle;
    }

    void setMultiSelector(final ContextualSelectionManager multiSelector) {
        mSelectionManager = multiSelector;
    }

    //
    // Framework ActionMode callbacks that rely on {@link #executeActionForSelectedItems()}
    //
    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        mode.getMenuInflater().inflate(mModeMenuId, menu);
        mode.setTitle(mModeTitle);
        // Returning true lets the action mode be created.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        mSelectionManager.startActionModeInternal(mode);
        // Returns false to report that the menu was not changed during preparation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        // The subclass's result is returned as is and decides whether the click counts as handled.
        return executeActionForSelectedItems(
                mSelectionManager.getSelectedPositions(),
                item.getItemId());
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
        mSelectionManager.endActionModeInternal();
    }

    //
    // Support library ActionMode callbacks that rely on {@link #executeActionForSelectedItems()}
    //
    @Override
    public boolean onCreateActionMode(
            final android.support.v7.view.ActionMode mode, final Menu menu) {
        mode.getMenuInflater().inflate(mModeMenuId, menu);
        mode.setTitle(mModeTitle);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(
            final android.support.v7.view.ActionMode mode, final Menu menu) {
        mSelectionManager.startActionModeInternal(mode);
        // Same false result as the framework variant: the menu is left unchanged.
        return false;
    }

    @Override
    public boolean onActionItemClicked(
            final android.support.v7.view.ActionMode mode, final MenuItem item) {
        return executeActionForSelectedItems(
                mSelectionManager.getSelectedPositions(),
                item.getItemId());
    }

    @Override
    public void onDestroyActionMode(final android.support.v7.view.ActionMode mode) {
        mSelectionManager.endActionModeInternal();
    }

    /**
     * Executes an action for all selected items.
     * &#064;returns true if the action item click is handled.
     */
    public abstract boolean executeActionForSelectedItems(
            final Integer[] selectedPositions, final int menuItemId);
}
