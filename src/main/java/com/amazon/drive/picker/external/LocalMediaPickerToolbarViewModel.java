/*
 * Derives the picker's toolbar title from how many items a multi-selector holds, and tells its
 * listeners on every select or deselect. It registers itself with the selector in the constructor,
 * and close() must be called to deregister it.
 */
package com.amazon.drive.picker.external;

import android.content.res.Resources;

import com.amazon.drive.R;
import com.amazon.drive.multiselect.MultiSelector;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;

final class LocalMediaPickerToolbarViewModel<T> implements MultiSelector.Listener<T>, Closeable {
  Collection<MultiSelectorSizeListener> listeners = new ArrayList<>();
  private final MultiSelector<T> multiSelector;
  private final Resources resources;

  LocalMediaPickerToolbarViewModel(MultiSelector<T> multiSelector, Resources resources) {
    this.multiSelector = multiSelector;
    this.resources = resources;
    this.multiSelector.registerListener(this);
  }

  /**
   * Counts of zero, one and more each use a separate string resource; for example, 3 selected
   * gives the multiple-selected string formatted with 3.
   */
  final String getText() {
    int selectedCount = multiSelector.selectedItems.size();
    if (selectedCount == 0) {
      return resources.getString(R.string.picker_external_toolbar_none_selected);
    } else if (selectedCount == 1) {
      return resources.getString(R.string.picker_external_toolbar_one_selected, selectedCount);
    } else {
      return resources.getString(R.string.picker_external_toolbar_multiple_selected, selectedCount);
    }
  }

  /**
   * Listeners are told on every change, whatever the count, and read the new title through
   * getText.
   */
  public final void onItemSelected(T item) {
    for (MultiSelectorSizeListener listener : listeners) {
      listener.onChanged();
    }
  }

  public final void onItemDeselected(T item) {
    for (MultiSelectorSizeListener listener : listeners) {
      listener.onChanged();
    }
  }

  public final void close() {
    multiSelector.deregisterListener(this);
  }

  interface MultiSelectorSizeListener {
    void onChanged();
  }
}
