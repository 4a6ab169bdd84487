/*
 * A Runnable that makes the manager's RecyclerView recompute item offsets. It does nothing when no
 * item decoration is attached.
 */
package com.amazon.drive.ui;

import android.support.v7.widget.RecyclerView;

/**
 * Invalidates the item decorations of the manager's recycler view.
 */
public final class ItemDecorationInvalidator implements Runnable {
    final FoldersRecyclerManager manager;

    public ItemDecorationInvalidator(FoldersRecyclerManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        final RecyclerView recyclerView = manager.mRecyclerView;
        if (recyclerView.getItemDecorationCount() != 0) {
            recyclerView.invalidateItemDecorations();
        }
    }
}
