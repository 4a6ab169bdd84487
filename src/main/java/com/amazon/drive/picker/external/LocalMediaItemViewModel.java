/*
 * Connects one media item to the shared multi-selector. It reports the item's selection state and
 * background tint, and it passes selector events to its own listeners only when the event concerns
 * this item. Because the constructor registers with the selector, each instance stays registered
 * until close is called.
 */
package com.amazon.drive.picker.external;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import com.amazon.drive.R;
import com.amazon.drive.multiselect.MultiSelector;

import java.io.Closeable;
import java.util.Collection;
import java.util.HashSet;

final class LocalMediaItemViewModel
        implements MultiSelector.Listener, Closeable {
    final LocalMediaItem localMediaItem;
    final MultiSelector<LocalMediaItem> multiSelector;
    /**
     * A HashSet, so adding the same listener twice keeps only one entry.
     */
    final Collection<LocalMediaItemViewModel.SelectedListener> selectedListeners = new HashSet<>();

    private final Resources resources;

    LocalMediaItemViewModel(LocalMediaItem localMediaItem,
                            MultiSelector<LocalMediaItem> multiSelector,
                            final Resources resources) {
        this.localMediaItem = localMediaItem;
        this.multiSelector = multiSelector;
        this.resources = resources;
        this.multiSelector.registerListener(this);
    }

    @Override
    public void onItemSelected(
            final Object element) {
        final LocalMediaItem localMediaItem = (LocalMediaItem) element;
        // Matching uses LocalMediaItem.equals, so an item read again with a changed field, such as
        // a new modified date, is not treated as this one.
        if (localMediaItem.equals(this.localMediaItem)) {
            for (final LocalMediaItemViewModel.SelectedListener selectedListener : this.selectedListeners) {
                selectedListener.onChange();
            }
        }
    }

    @Override
    public void onItemDeselected(final Object element) {
        final LocalMediaItem localMediaItem = (LocalMediaItem) element;
        if (localMediaItem.equals(this.localMediaItem)) {
            for (final LocalMediaItemViewModel.SelectedListener selectedListener : this.selectedListeners) {
                selectedListener.onChange();
            }
        }
    }

    public ColorStateList getBackgroundTint() {
        // Selected items get the selected color state list and others the enabled one; it is read
        // on every call, so it follows the selector's current state.
        return resources.getColorStateList(isSelected() ? R.color.listItemSelected : R.color.listItemEnabled);
    }

    boolean isSelected() {
        return this.multiSelector.isSelected(this.localMediaItem);
    }

    @Override
    public void close() {
        multiSelector.deregisterListener(this);
    }

    interface SelectedListener {
        void onChange();
    }
}
