/*
 * Relays every selection and deselection from a multi-selector to its own size listeners, without
 * looking at which element changed. The constructor registers this object with the selector, and
 * it stays registered until close is called. Listeners go straight into the package-visible
 * collection and are notified in the order they were added.
 */
package com.amazon.drive.picker.external;

import com.amazon.drive.multiselect.MultiSelector;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Encapsulates the logic necessary to perform operations and respond to changes in the
 * selections on the bottom navigation bar.
 */
final class BottomFolderSelectBarViewModel<T> implements MultiSelector.Listener<T>, Closeable {
    final MultiSelector<T> multiSelector;
    Collection<MultiSelectorSizeListener> listeners = new ArrayList<>();

    BottomFolderSelectBarViewModel(MultiSelector<T> multiSelector) {
        this.multiSelector = multiSelector;

        // From here on the selector holds a reference to this object until close deregisters it.
        this.multiSelector.registerListener(this);
    }

    @Override
    public final void onItemSelected(T element) {
        for (MultiSelectorSizeListener listener: listeners) {
            listener.onChanged();
        }
    }

    @Override
    public final void onItemDeselected(T element) {
        for (MultiSelectorSizeListener listener: listeners) {
            listener.onChanged();
        }
    }

    @Override
    public final void close() {
        multiSelector.deregisterListener(this);
    }

    interface MultiSelectorSizeListener {
        void onChanged();
    }
}
