/*
 * Drives the contextual action bar for a multiselect session over a folder list, as the listener a
 * MultiselectManager calls back. Each selection change retitles the mode with the manager's
 * selected count, keeps a running count of selected folders and invalidates the mode.
 * onPrepareActionMode then rebuilds menu visibility from the access rules of every selected
 * position. Clicks turn the selected positions into node ids for the MultiSelectView.
 * onCreateActionMode must inflate the menu before any prepare pass can hide its items.
 */
package com.amazon.drive.multiselect;

import android.content.res.Resources;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.NodeActionLookup;
import com.amazon.drive.model.UserAction;
import com.amazon.drive.ui.FoldersAdapter;
import com.amazon.drive.util.AndroidLogWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiSelectViewModel implements MultiselectManager.MultiselectListener {

    private static final String TAG = MultiSelectViewModel.class.getSimpleName();

    public final MultiselectManager multiSelectManager;
    public final FoldersAdapter foldersAdapter;
    private final Resources resources;
    private final MultiSelectView multiSelectView;
    private final AndroidLogWrapper logger;
    private final int menuFolderContextId;

    /**
     * Running count of selected folders, kept only through the toggled positions reported to
     * onItemSelectedStateChanged and reset in onDestroyActionMode. A positive value hides the
     * download actions.
     */
    private int mFolderNodesSelected;

    public MultiSelectViewModel(final MultiselectManager multiSelectManager,
                                       final Resources resources,
                                       final FoldersAdapter foldersAdapter,
                                       final MultiSelectView multiSelectView,
                                       final AndroidLogWrapper logger) {
        this.multiSelectManager = multiSelectManager;
        this.resources = resources;
        this.foldersAdapter = foldersAdapter;
        this.multiSelectView = multiSelectView;
        this.logger = logger;
        menuFolderContextId = R.menu.recents_multiselect;
    }

    @Override
    public final void onItemSelectedStateChanged(final ActionMode mode, final int position, final boolean isSelected) {
        final int totalSelectCount = multiSelectManager.getSelectedCount();
        // The count comes from the manager rather than this class, so with three rows selected the
        // formatted title receives 3 whatever position was just toggled.
        mode.setTitle(String.format(resources.getString(R.string.multiselect_title), totalSelectCount));
        // Only the toggled position is checked, so the folder count stays right only if every
        // selection change is reported here exactly once.
        if (foldersAdapter.isFolder(position)) {
            // If the toggled view is a folder,
            // then keep track of the changes to the selected stated
            if (isSelected) {
                mFolderNodesSelected++;
            } else {
                mFolderNodesSelected--;
            }
        }
        // Regardless of what changed, invalidate the mode to follow up with `onPrepareActionMode`.
        mode.invalidate();
    }

    @Override
    public final boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        mode.getMenuInflater().inflate(menuFolderContextId, menu);
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        // Union of menu ids to hide across all selected nodes; the set absorbs ids forbidden by
        // several nodes or actions.
        final Set<Integer> excludeTheseMenuIds = new HashSet<>();

        final NodeActionLookup nodeActionLookup = ApplicationScope.getNodeActionLookup();
        for (final int selectedPosition : multiSelectManager.getSelectedPositions()) {
            // Fetch the access rule id from the folders adapter.
            // Get a list of actions that you do not have.
            final String currentAccessRuleId = foldersAdapter.getAccessRuleId(selectedPosition);
            final boolean currentProtected = foldersAdapter.isProtected(selectedPosition);
            // Null entries in the disallowed list are skipped rather than failing the whole
            // prepare pass.
            for (final UserAction userAction
                    : nodeActionLookup.disallowedUserActionsForNode(currentAccessRuleId, currentProtected)) {
                if (userAction != null) {
                    excludeTheseMenuIds.addAll(userAction.menuIds);
                }
            }
        }
        // Download is hidden whenever at least one folder is selected, even when every node's
        // access rule allows it.
        if (this.mFolderNodesSelected > 0) {
            excludeTheseMenuIds.addAll(UserAction.DOWNLOAD.menuIds);
        }

        boolean changed = false;
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem menuItem = menu.getItem(i);
            if (menuItem != null) {
                // Items not excluded are made visible again, so an action hidden for an earlier
                // selection returns once no selected node forbids it.
                changed |= setMenuItemsVisibility(!excludeTheseMenuIds.contains(menuItem.getItemId()),
                        menuItem);
            }
        }
        // True only when at least one item's visibility actually changed.
        return changed;
    }

    @Override
    public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        // Fetch the selected node positions.
        final Set<Integer> selectedNodePositions = multiSelectManager.getSelectedPositions();

        //Now get the corresponding id's to do the callback on.
        final boolean handled = multiSelectView.handleMenuActionForNodeIds(item, getSelectedNodeIds(selectedNodePositions));

        // Ids are gathered and handed to the view before this check, so ending multiselect after a
        // share cannot empty the list the view received.
        if (item.getItemId() == R.id.share) {
            // Sharing ends multiselect.
            multiSelectManager.endMultiselect();
        }
        return handled;
    }

    /**
     * Node ids follow the set's iteration order, not the list order. Positions with no node id are
     * logged and dropped, so the list can be shorter than the selected count.
     */
    private List<String> getSelectedNodeIds(final Set<Integer> selectedNodePositions) {
        final List<String> ids = new ArrayList<>();
        for (final int position : selectedNodePositions) {
            final String nodeId = foldersAdapter.getNodeId(position);
            if (nodeId != null) {
                ids.add(nodeId);
            } else {
                Log.e(TAG, "getSelectedNodeIds: null node id for index: " + position);
            }
        }
        return ids;
    }

    @Override
    public final void onDestroyActionMode(final ActionMode mode) {
        // Clears the folder count so the next action mode starts from zero.
        this.mFolderNodesSelected = 0;
    }

    /**
     * Only items whose visibility differs are touched, and null items are skipped. The result is
     * true when any item changed, which feeds the prepare pass's return value.
     */
    private static boolean setMenuItemsVisibility(final boolean shouldBeVisible,
                                                  final MenuItem... menuItems) {
        boolean changed = false;
        for (final MenuItem menuItem : menuItems) {
            if (menuItem != null && menuItem.isVisible() != shouldBeVisible) {
                menuItem.setVisible(shouldBeVisible);
                changed = true;
            }
        }
        return changed;
    }
}
