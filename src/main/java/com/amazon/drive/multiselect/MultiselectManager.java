package com.amazon.drive.multiselect;

import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.ui.FoldersRecyclerAdapter;
import com.amazon.drive.ui.viewholder.ListViewHolder;
import com.amazon.drive.util.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Handles selection and unselection between a recyclerview and its adapter.
 *  Selected items are tracked by item id; when the data underlying the recyclerview
 *  changes, their positions are searched for again nearby and items that can't be
 *  found are deselected.
 *
 *  The activity is used to start the action bar menu through its delegate.
 */
public class MultiselectManager {

  /**
   * Boolean whether or not this is currently multi-selecting.
   */
  public boolean mIsMultiselecting;

  private static final String TAG = MultiselectManager.class.toString();
  private static final String METRIC_SOURCE = MultiselectManager.class.getSimpleName();

  public final RecyclerView mRecyclerView;
  private final AppCompatActivity mAppCompatActivity;


  // Listener interface for client
  public MultiselectListenerWrapper mListenerWrapper;

  // Selected item ids mapped to their adapter positions.
  private final Map<Long, Integer> mSelected;

  /**
   * Null until the first action mode is created, present while a mode is active, and absent after
   * the mode is destroyed.
   */
  private Optional<ActionMode> mActionMode;

  public final MetricsReporter mMetricsReporter;

  public final BusinessMetricReporter businessMetricReporter;

  private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
    public void onChanged() {
      updateSelectedPositions();
    }

    public void onItemRangeChanged(final int positionStart, final int itemCount) {
      updateSelectedPositions();
    }

    public void onItemRangeChanged(final int positionStart, final int itemCount, final Object payload) {
      updateSelectedPositions();
    }

    public void onItemRangeInserted(final int positionStart, final int itemCount) {
      updateSelectedPositions();
    }

    public void onItemRangeRemoved(final int positionStart, final int itemCount) {
      updateSelectedPositions();
    }

    public void onItemRangeMoved(final int fromPosition, final int toPosition, final int itemCount) {
      updateSelectedPositions();
    }

    // Re-resolves each saved position by item id. If the id has moved, it scans from 20 before to
    // 20 after the saved position, clamped to the list. For example, saved position 5 with 100
    // items scans 0 through 24. When found, the last matching position wins. Otherwise the entry
    // is dropped, reported, and later announced as deselected.
    private void updateSelectedPositions() {
      final List<Integer> needDeselectPositions = new ArrayList<>();
      final Iterator<Map.Entry<Long, Integer>> selectedIterator = mSelected.entrySet().iterator();
      final int itemCount = mRecyclerView.getAdapter().getItemCount();
      while (selectedIterator.hasNext()) {
        final Map.Entry<Long, Integer> selectedPair = selectedIterator.next();
        final long savedItemId = selectedPair.getKey();
        final int savedPositon = selectedPair.getValue();

        // Relies on the adapter giving each item a distinct id, because the map holds one entry
        // per id.
        if (mRecyclerView.getAdapter().getItemId(savedPositon) != savedItemId) {
          final int end = Math.min(savedPositon + 20, itemCount);
          final int start = Math.max(0, savedPositon - 20);
          boolean found = false;
          for (int pos = start; pos < end; pos++) {
            if (savedItemId == mRecyclerView.getAdapter().getItemId(pos)) {
              selectedPair.setValue(pos);
              found = true;
            }
          }
          if (!found) {
            Log.e(TAG, "Failed to search itemId = " + savedItemId + " within the search distance.");
            mMetricsReporter.recordCount(METRIC_SOURCE, Metric.MULTISELECT_UPDATE_POSITION_FAILURE, 1);
            // Not found nearby, so drop it from the selection.
            needDeselectPositions.add(selectedPair.getValue());
            // Removing through the iterator keeps the ongoing iteration valid.
            selectedIterator.remove();
          }
        }
      }
      // Listeners are notified only after the scan. The wrapper may call endMultiselect when the
      // count reaches zero, and that clears mSelected.
      if (mActionMode != null && mActionMode.mHasValue) {
        for (final Integer position : needDeselectPositions) {
          final ActionMode actionMode = mActionMode.get();
          if (actionMode != null) {
            mListenerWrapper.onItemSelectedStateChanged(actionMode, position, /*selected*/false);
          } else {
            return;
          }
        }
      }
    }
  };


  /**
   * Implements all methods that an object needs to be able to determine
   * a regular view state or a selected view state (icons and backgrounds etc).
   */
  public interface MultiselectViewHolder {
    Optional<ImageView> getMultiselectIcon();
    Drawable getMultiselectBackground();
    Drawable getDefaultBackground();
  }

  /**
   * @param appCompatActivity Activity whose delegate starts the support action mode
   * @param recyclerView The recyclerview whose items are selected
   * @param listener Listener to clients that does the native multiselect communication
   */
  public MultiselectManager(final AppCompatActivity appCompatActivity,
                            final RecyclerView recyclerView,
                            final MultiselectListener listener) {
    mRecyclerView = recyclerView;
    mAppCompatActivity = appCompatActivity;
    mSelected = new HashMap<Long, Integer>();
    mListenerWrapper = new MultiselectListenerWrapper(listener);
    mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
    businessMetricReporter = ApplicationScope.getBusinessMetricReporter();
  }

  public int getSelectedCount() {
    return mSelected.size();
  }

  /**
   * Returns a set of selected positions.
   */
  public Set<Integer> getSelectedPositions() {
    // Returns a new set, so later selection changes do not alter it.
    return new HashSet<>(mSelected.values());
  }

  /**
   * Responsible to start the multiselect process
   *  1. Updating mIsMultiselecting
   *  2. Starts the support action mode with the listener wrapper
   *  3. Refreshes all items and starts observing adapter data changes.
   */
  public void startMultiselect() {
    // Repeated calls are no-ops. The flag is set first so that rows rebound during the refresh
    // draw multiselect state.
    if (!mIsMultiselecting) {
      mIsMultiselecting = true;
      mAppCompatActivity.getDelegate().startSupportActionMode(mListenerWrapper);
      // invalidate all views to refresh the view highlight
      final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
      adapter.notifyItemRangeChanged(0, adapter.getItemCount());
      // The observer is active only while multiselecting. endMultiselect unregisters it.
      registerAdapterDataObserver();
    }
  }

  public void registerAdapterDataObserver() {
    mRecyclerView.getAdapter().registerAdapterDataObserver(mDataObserver);
  }

  public void unregisterAdapterDataObserver() {
    mRecyclerView.getAdapter().unregisterAdapterDataObserver(mDataObserver);
  }

  /**
   * Ends multiselect when user is no longer selecting or if we need to cancel selecting.
   */
  public void endMultiselect() {
    if (mIsMultiselecting) {
      mIsMultiselecting = false;
      // Unregistered first, so the notifications below do not trigger position re-resolution.
      unregisterAdapterDataObserver();

      final Iterator<Map.Entry<Long, Integer>> iter = mSelected.entrySet().iterator();
      while (iter.hasNext()) {
        final Map.Entry<Long, Integer> pair = iter.next();
        // The entry is removed before notifying, so the row rebinds as unselected.
        iter.remove();
        mRecyclerView.getAdapter().notifyItemChanged(pair.getValue());
      }
      final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
      // Also rebinds rows that were never selected, switching their backgrounds back to default.
      adapter.notifyItemRangeChanged(0, adapter.getItemCount());

      // Finishing calls back into the wrapper's onDestroyActionMode, which calls endMultiselect
      // again. That call is a no-op because the flag is already false.
      if (mActionMode.mHasValue) {
        mActionMode.get().finish();
      }
    }
  }

  /**
   * Sets the appropriate icon and background drawable for multiselect or default
   *
   * @param holder the viewholder to bind; only {@link MultiselectViewHolder}s get icons and backgrounds updated.
   */
  public void bindView(RecyclerView.ViewHolder holder) {
    // List rows show the icon only when selected, and hide the overflow button while selected.
    // Other multiselect holders show the icon for the whole session and are GONE otherwise. Every
    // holder gets activated and selected state.
    if (holder instanceof MultiselectViewHolder) {
      final MultiselectViewHolder multiselectHolder = (MultiselectManager.MultiselectViewHolder)holder;
      if (holder instanceof ListViewHolder) {
        final boolean selected = isSelected(holder.getAdapterPosition());
        ListViewHolder collectionViewHolder = (ListViewHolder) holder;
        if (multiselectHolder.getMultiselectIcon().mHasValue) {
          multiselectHolder.getMultiselectIcon().get().setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
        final int overflowImageViewVisibility = selected ? View.INVISIBLE : View.VISIBLE;
        collectionViewHolder.mOverflowImageView.setVisibility(overflowImageViewVisibility);
        final Drawable bg = mIsMultiselecting ? multiselectHolder.getMultiselectBackground() :
            multiselectHolder.getDefaultBackground();
        collectionViewHolder.itemView.setBackground(bg);
      } else {
        final Optional<ImageView> multiselectIcon = multiselectHolder.getMultiselectIcon();
        if (multiselectIcon.mHasValue) {
          multiselectIcon.get().setVisibility(mIsMultiselecting ? View.VISIBLE : View.GONE);
        }
        final Drawable currentBg = mIsMultiselecting ? multiselectHolder.getMultiselectBackground() :
            multiselectHolder
                .getDefaultBackground();
        holder.itemView.setBackground(currentBg);
      }
    }
    final boolean isActivated = isSelected(holder.getAdapterPosition());
    holder.itemView.setActivated(isActivated);
    holder.itemView.setSelected(isActivated);
  }

  public void setSelection(final int position, final boolean selected) {
    // Setting the current state again is a no-op, so listeners are not told twice.
    if (selected == isSelected(position)) {
      return; // Nothing changed.
    }
    final long itemId = mRecyclerView.getAdapter().getItemId(position);
    if (selected) {
      mSelected.put(itemId, position);
    } else {
      mSelected.remove(itemId);
    }
    if (mActionMode.mHasValue) {
      // Passes the state after the change. The wrapper ends multiselect if this removed the last
      // item.
      mListenerWrapper.onItemSelectedStateChanged(mActionMode.get(), position, isSelected(position));
    }
    mRecyclerView.getAdapter().notifyItemChanged(position);
  }

  /**
   * Selects every row not already selected. With a FoldersRecyclerAdapter, rows it marks
   * unselectable are skipped. Otherwise all rows count.
   */
  public void setSelectionAll(final String metricsSourceName) {
    businessMetricReporter.recordEvent(metricsSourceName, BusinessMetric.SelectAllInitiate);
    final long start = System.currentTimeMillis();
    final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
    final int itemCount = adapter.getItemCount();
    final FoldersRecyclerAdapter foldersRecyclerAdapter = adapter instanceof FoldersRecyclerAdapter ?
        (FoldersRecyclerAdapter) adapter :
        null;
    // Example: ten rows with rows 0 and 1 unselectable give minPos 2 and maxPos 9, so the refresh
    // starts at 2 with count 8. The clamp below keeps the count from going negative when minPos
    // passes maxPos + 1.
    int minPos = 0, maxPos = 0;
    for (int position = 0; position < itemCount; position++) {
      if (foldersRecyclerAdapter != null && !foldersRecyclerAdapter.isSelectable(position)) {
        // minPos ends just past the leading run of unselectable rows.
        if (minPos == position) {
          minPos = position + 1;
        }
        continue;
      }
      final long itemId = adapter.getItemId(position);
      if (!isSelected(itemId)) {
        mSelected.put(itemId, position);
        maxPos = Math.max(position, maxPos);
      }
    }
    if (mActionMode.mHasValue) {
      mListenerWrapper.onItemSelectedStateChanged(mActionMode.get(), itemCount, true);
    }
    // The second argument is an item count, covering minPos through maxPos.
    adapter.notifyItemRangeChanged(minPos, Math.max(0, Math.min(maxPos + 1, itemCount) - minPos));
    final long end = System.currentTimeMillis();
    businessMetricReporter.recordEvent(metricsSourceName, BusinessMetric.SelectAllSuccess);
    mMetricsReporter.recordCount(metricsSourceName, Metric.SELECT_ALL_COUNT, mSelected.size());
    mMetricsReporter.recordTiming(metricsSourceName, Metric.SELECT_ALL_TIME, end - start, TimeUnit.MILLISECONDS);
  }

  /**
   * Uses the id currently at that position, so the answer follows the adapter's current data, not
   * the saved positions.
   */
  public boolean isSelected(final int position) {
    long itemId = mRecyclerView.getAdapter().getItemId(position);
    return isSelected(itemId);
  }

  private boolean isSelected(final long itemId) {
    // Values are boxed positions and never null, so a null lookup means not selected.
    return mSelected.get(itemId) != null;
  }

  /**
   * The wrapper of the callback the clients supplied, with 2 differences:
   *  1. in onDestroyActionMode, it wraps endMultiselect() to keep business logic in the MultiselectManager.
   *  2. in onItemSelectedStateChanged, for the same reason, it will notify end multiselecting.
   *
   *  Note that the view that owns the ActionMode should do independent clean up in its own onDestroyActionMode override.
   *
   */
  public final class MultiselectListenerWrapper implements MultiselectListener {

    private final MultiselectListener mListener;

    public MultiselectListenerWrapper(final MultiselectListener listener) {
      mListener = listener;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
      // The mode is only known once it is created. setSelection and the data observer use it to
      // notify the listener.
      mActionMode =  Optional.of(mode);
      return mListener.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
      return mListener.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
      return mListener.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
      // Cleared before endMultiselect so that the mode is not finished again while it is being
      // destroyed.
      mActionMode = Optional.absent();
      endMultiselect();
      mListener.onDestroyActionMode(mode);
    }

    @Override
    public void onItemSelectedStateChanged(final ActionMode mode, final int position, boolean selected) {
      mListener.onItemSelectedStateChanged(mode, position, selected);
      // Deselecting the last item ends multiselect, which also finishes the action mode.
      if (getSelectedCount() == 0) {
        endMultiselect();
      }
    }
  }

  /**
   * Interface for notify the multiselect client about state change and creation and destruction of ActionMode
   */
  public interface MultiselectListener extends ActionMode.Callback {

    /**
     * Update UI when item is selected or unselected.
     */
    void onItemSelectedStateChanged(final ActionMode mode, final int position, boolean selected);

  }
}
