package com.amazon.drive.multiselect;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maintains state of items that are currently selected. Registered listeners are
 * notified when an item's selection state changes.
 *
 * <p>Items can only be selected after {@link #start()} has been called. This is to
 * ensure the right lifecycle is followed.</p>
 *
 * @param <T> type that is selectable
 */
public class MultiSelector<T> implements Parcelable {

  /**
   * {@link Parcelable} interface requirement
   */
  public static final Creator<MultiSelector> CREATOR = new Creator<MultiSelector>() {
    @Override public MultiSelector createFromParcel(Parcel in) {
      return new MultiSelector(in);
    }

    @Override public MultiSelector[] newArray(int size) {
      return new MultiSelector[size];
    }
  };

  /**
   * Set of items that are currently selected.
   */
  public final Set<T> selectedItems = new HashSet<>();

  /**
   * Registered listeners that will get notified when there is a new selection or deselection.
   */
  private final Collection<Listener<T>> listeners = new HashSet<>();
  
  /**
   * Tracks whether or not it is currently multi-selecting. Can only select after {@link #start()}
   * has been called.
   */
  private boolean isMultiSelecting;

  /**
   * Log tag.
   */
  private final String TAG = MultiSelector.class.toString();

  public MultiSelector() {}

  /**
   * Private constructor for parcelable.
   */
  @SuppressWarnings("unchecked")
  private MultiSelector(final Parcel parcel) {
    // Reads in the order writeToParcel writes: the count, the multiselecting flag, and then, only
    // if the count is above zero, a class name and the list.
    int size = parcel.readInt();
    final boolean isMultiSelecting = parcel.readByte() != 0;
    this.isMultiSelecting = isMultiSelecting;
    // An empty selection writes no class name or list, so reading stops here.
    if (size == 0) return;
    String className = parcel.readString();
    ClassLoader cl = null;
    try {
      // The class loader of one item's class is used for all elements. If the class is not found,
      // the selection stays empty but the flag is kept.
      cl = Class.forName(className).getClassLoader();
      List<T> selectedItems = new ArrayList<>(size);
      parcel.readList(selectedItems, cl);
      this.selectedItems.addAll(selectedItems);
    } catch (ClassNotFoundException e) {
      Log.e(TAG, "Unable to find class: " + className, e);
    }
  }

  /**
   * Enables selecting items.
   */
  public final MultiSelector<T> start() {
    isMultiSelecting = true;
    for (Listener<T> listener : listeners) {
      // Listeners are not notified when selecting starts.
    }
    return this;
  }

  /**
   * Current item is now selected. Notifies all registered listeners that this has been selected.
   */
  public final void select(final T item) {
    // No method here clears the flag once start() has set it.
    if (!isMultiSelecting) {
      throw new IllegalStateException("Selecting before start() is called");
    }

    // Selecting an already selected item is a no-op, so listeners fire only on a real change.
    if (!isSelected(item)) {
      selectedItems.add(item);
      for (Listener<T> listener : listeners) {
        listener.onItemSelected(item);
      }
    }
  }

  /**
   * Current item is now deselected. Notifies all registered listeners that this has been deselected.
   */
  public final void deselect(final T item) {
    if (!isMultiSelecting) {
      throw new IllegalStateException("Selecting before start() is called");
    }

    // Deselecting an unselected item does nothing and notifies no one.
    if (isSelected(item)) {
      selectedItems.remove(item);
      for (Listener<T> listener : listeners) {
        listener.onItemDeselected(item);
      }
    }
  }

  /**
   * Checks if the current item is currently selected.
   *
   * @return true if current item is currently selected, else false.
   */
  public final boolean isSelected(final T item) {
    return selectedItems.contains(item);
  }

  /**
   * Registers a new Listener for an selects/deselect event.
   * @param listener new listener
   */
  public final void registerListener(final Listener<T> listener) {
    // Backed by a HashSet, so registering the same listener twice has no effect.
    listeners.add(listener);
  }

  /**
   * No longer want to be notified of selects/deselects.
   * @param listener obsolete listener
   */
  public final void deregisterListener(final Listener<T> listener) {
    listeners.remove(listener);
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(selectedItems.size());
    dest.writeByte((byte) (isMultiSelecting ? 1 : 0));
    // Runs at most once. It takes the class name from any one item, then writes the whole set as a
    // list. When the set is empty, nothing follows the flag, which matches the reader.
    for (T item : selectedItems) {
      String className = item.getClass().getName();
      dest.writeString(className);
      dest.writeList(new ArrayList<>(selectedItems));
      break;
    }
  }

  /**
   * Interface that allows updating a view (list) based on whether or not an item was selected
   * or deselected.
   *
   * @param <T> type that is selectable
   */
  public interface Listener<T> {
    /**
     * Called when an item was deselected.
     */
    void onItemDeselected(T item);

    /**
     * Called when an item was selected.
     */
    void onItemSelected(T item);
  }
}
