/*
 * Shows folder contents in a RecyclerView as a grid or a list, following the "folders_layout_type"
 * user preference. The constructor applies the stored layout and listens for changes to that
 * preference. Each change runs setLayoutForLayoutType, which builds a new FoldersAdapter and
 * layout manager and hands them to resetLayout. resetLayout detaches the previous recycler
 * adapter, passes it the old cursor and notifies the optional listener. In grid mode, a span size
 * lookup and an item decoration make an item whose successor has a different type close its row,
 * so each item type starts on a new row.
 */
package com.amazon.drive.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.View;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.NodeActionLookup;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.model.OverflowMenus;
import com.amazon.drive.multiselect.MultiselectManager;
import com.amazon.drive.util.Optional;

public class FoldersRecyclerManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String METRIC_SOURCE = FoldersRecyclerManager.class.getSimpleName();
    /**
     * Read once, when the class loads, from ApplicationScope.mContext, so that context must exist
     * before this class is first touched. It sets the top and right padding in grid mode and is
     * subtracted from the width in getItemOffsets.
     */
    private static final int GRID_VIEW_PADDING = (int) ApplicationScope.mContext.getResources().getDimension(R.dimen.grid_item_margin);
    /**
     * One mapping from item type to menu resource, shared by every recycler adapter that
     * resetLayout creates.
     */
    private static final OverflowMenus OVERFLOW_MENUS = new OverflowMenus.Builder()
                                                                  .withMenu(FoldersAdapter.ItemType.FILE, R.menu.menu_file_list_item)
                                                                  .withMenu(FoldersAdapter.ItemType.FOLDER, R.menu.menu_folder_list_item)
                                                                  .withMenu(FoldersAdapter.ItemType.UPLOAD, R.menu.menu_upload_actions)
                                                                  .build();

    private final View mEmptyView;
    private final FragmentManager fragmentManager;

    public final MetricsReporter mMetricsReporter;
    public final BusinessMetricReporter mBusinessMetricsReporter;
    public final RecyclerView mRecyclerView;
    private final Activity mActivity;
    private final MultiselectManager mMultiselectManager;
    private final FoldersRecyclerAdapter.OnItemClickListener mOnItemClickListener;
    private final NodeActionLookup nodeActionLookup;

    public FoldersAdapter mFoldersAdapter;
    /**
     * Replaced on every layout switch. It is a GridLayoutManager exactly while grid mode is
     * active, and the lookup and decoration below depend on that when they cast it.
     */
    public LinearLayoutManager mLayoutManager;
    /**
     * Checked only at the end of resetLayout. It is still absent during the constructor's first
     * layout, so setting it afterwards affects only later switches.
     */
    public Optional<LayoutTypeChangedListener> mLayoutTypeChangedListener = Optional.absent();

    public FoldersRecyclerManager(final Activity activity, final RecyclerView folderRecyclerView, View emptyView,
            final MultiselectManager multiselectManager, FoldersRecyclerAdapter.OnItemClickListener onItemClickListener,
            final NodeActionLookup nodeActionLookup, final FragmentManager fragmentManager)
    {
        this.mActivity = activity;
        this.mRecyclerView = folderRecyclerView;
        this.mEmptyView = emptyView;
        this.mMultiselectManager = multiselectManager;
        this.mOnItemClickListener = onItemClickListener;
        this.nodeActionLookup = nodeActionLookup;
        this.fragmentManager = fragmentManager;
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        mBusinessMetricsReporter = ApplicationScope.getBusinessMetricReporter();
        // Field initializers, including the lookup and decoration, have already run by this point.
        // mLayoutManager is still null, so the first layout scrolls to position 0.
        setLayoutForLayoutType(getLayoutType());
        ApplicationScope.getUserSpecificSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Reads the stored preference, not the layout manager currently attached.
     */
    public static boolean isGridLayoutType() {
        return getLayoutType() == LayoutType.Grid;
    }

    /**
     * The lookup gives a row-closing item all remaining spans, and this adds those extra cells as
     * right offset, so the view itself stays one cell wide and the rest of the row stays blank.
     * Example: width 1000, padding 16, 3 spans, item at span index 0: childWidth = 984 / 3 = 328,
     * right offset = 328 * 2 = 656.
     */
    private final RecyclerView.ItemDecoration mGridItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int layoutPosition = parent.getChildAdapterPosition(view);
            int spanCount = ((GridLayoutManager) mLayoutManager).getSpanCount();
            int spanIndex = mGridSpanSizeLookup.getSpanIndex(layoutPosition, spanCount);

            // When the next item has a different type, fill the rest of the row
            if (spanIndex < ((GridLayoutManager) mLayoutManager).getSpanCount() - 1
                    && layoutPosition != mFoldersAdapter.getCount() - 1
                    && mFoldersAdapter.getItemType(layoutPosition) != mFoldersAdapter.getItemType(layoutPosition + 1))
            {
                int childWidth = (parent.getWidth() - GRID_VIEW_PADDING) / spanCount;
                outRect.right += childWidth * (spanCount - (spanIndex + 1));
            }
        }
    };

    /**
     * mLayoutPositionMap maps each adapter position to the grid cell where it starts. This only
     * holds when positions are asked for in increasing order from 0. Example with 3 spans and
     * types F, F, U: position 0 at cell 0 has size 1; position 1 at cell 1 is followed by a
     * different type, so it gets size 2; position 2 then starts at cell 3, span index 0.
     */
    private final GridLayoutManager.SpanSizeLookup mGridSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        final SparseIntArray mLayoutPositionMap;
        {
            // With the cache enabled, GridLayoutManager can resume span index computation from a
            // cached earlier position instead of walking from 0 each time.
            setSpanIndexCacheEnabled(true);
            mLayoutPositionMap = new SparseIntArray(); // the positions in the layout for each item in the adapter
            // After clear() this seed is gone, but SparseIntArray.get returns 0 for a missing key,
            // so position 0 still maps to cell 0.
            mLayoutPositionMap.put(0, 0);
        }

        @Override
        public final int getSpanSize(int adapterPosition) {
            int spanCount = ((GridLayoutManager) mLayoutManager).getSpanCount();
            // A position not yet recorded reads as 0, so the earlier positions must already have
            // been sized.
            int layoutPosition = mLayoutPositionMap.get(adapterPosition);
            int spanIndex = layoutPosition % spanCount;
            int spanSize;

            // When the next item has a different type, this item takes the rest of the row
            if (spanIndex < ((GridLayoutManager) mLayoutManager).getSpanCount() - 1
                    && adapterPosition != mFoldersAdapter.getCount() - 1
                    && mFoldersAdapter.getItemType(adapterPosition) != mFoldersAdapter.getItemType(adapterPosition + 1))
            {
                spanSize = spanCount - spanIndex;
            } else {
                spanSize = 1;
            }
            // Records where the next item starts, which the next call reads.
            mLayoutPositionMap.put(adapterPosition + 1, layoutPosition + spanSize);
            return spanSize;
        }

        @Override
        public final void invalidateSpanIndexCache() {
            super.invalidateSpanIndexCache();
            mLayoutPositionMap.clear();
        }
    };

    public enum LayoutType {
        Grid, List
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences userSharedPreferencesSnapshot, String key) {
        if (key.equals("folders_layout_type")) {
            // A missing value falls back to List. A stored string that names no constant makes
            // valueOf throw IllegalArgumentException.
            LayoutType newLayoutType = LayoutType.valueOf(userSharedPreferencesSnapshot.getString(
                    "folders_layout_type", LayoutType.List.name()
            ));
            setLayoutForLayoutType(newLayoutType);
        }
    }

    private void setLayoutForLayoutType(LayoutType layoutType) {
        final int topDisplayedItemPosition;

        if (mLayoutManager == null) {
            topDisplayedItemPosition = 0;
        } else {
            topDisplayedItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        }
        if (layoutType == LayoutType.Grid) {
            FoldersAdapter foldersAdapter = new FoldersAdapter(mActivity);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, getSpanCount(), GridLayoutManager.VERTICAL, false);

            mRecyclerView.setPadding(0, GRID_VIEW_PADDING, GRID_VIEW_PADDING, 0);
            mRecyclerView.setBackgroundResource(R.color.grid_background);

            resetLayout(foldersAdapter, gridLayoutManager);

            // span size lookup and item decoration for the new grid layout manager
            gridLayoutManager.setSpanSizeLookup(mGridSpanSizeLookup);
            // The decoration is added only here, after the reset, and removed at the start of the
            // list branch. This keeps it attached only while the layout manager is a
            // GridLayoutManager.
            mRecyclerView.addItemDecoration(mGridItemDecoration);

        } else {
            mRecyclerView.removeItemDecoration(mGridItemDecoration);

            FoldersAdapter foldersAdapter = new FoldersAdapter(mActivity);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);

            mRecyclerView.setPadding(0, 0, 0, 0);
            mRecyclerView.setBackgroundResource(R.color.background);

            resetLayout(foldersAdapter, linearLayoutManager);
        }

        // Scroll to the current item
        mRecyclerView.scrollToPosition(topDisplayedItemPosition);
    }

    public static int getSpanCount() {
        Resources resources = ApplicationScope.mContext.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Example: 1080 px wide with a 300 px item width gives 3 columns. 500 px gives 1, which is
        // raised to the minimum of 2.
        return Math.max(2, displayMetrics.widthPixels / (int) resources.getDimension(R.dimen.grid_view_item_width));
    }

    private static LayoutType getLayoutType() {
        return LayoutType.valueOf(ApplicationScope.getUserSpecificSharedPreferences()
                .getString("folders_layout_type", LayoutType.List.name()));
    }

    private void resetLayout(FoldersAdapter newFoldersAdapter, LinearLayoutManager newLayoutManager) {
        // The old adapter's cursor, or null on the first call, is carried over to the new adapter
        // below.
        Cursor cursor = mFoldersAdapter == null ? null : mFoldersAdapter.getCursor();

        final FoldersRecyclerAdapter oldFoldersRecyclerAdapter = (FoldersRecyclerAdapter) mRecyclerView.getAdapter();

        if (oldFoldersRecyclerAdapter != null) {
            if (oldFoldersRecyclerAdapter.mFoldersAdapter != null) {
                // Stops the outgoing recycler adapter from reacting to data changes. It also ends
                // any active multiselect and clears its listener on the node action lookup.
                oldFoldersRecyclerAdapter.mFoldersAdapter.unregisterDataSetObserver(
                        oldFoldersRecyclerAdapter.mFoldersAdapterDataSetObserver);
            }
            if (oldFoldersRecyclerAdapter.mMultiSelectManagerOptional.mHasValue
                    && oldFoldersRecyclerAdapter.mMultiSelectManagerOptional.get().mIsMultiselecting) {
                oldFoldersRecyclerAdapter.mMultiSelectManagerOptional.get().endMultiselect();
            }
            oldFoldersRecyclerAdapter.nodeActionLookup.listener = null;
        }

        if (mFoldersAdapter != null) {
            // The old adapter's upload service is unbound before the new one binds, so only one
            // adapter is bound at a time.
            mFoldersAdapter.unbindUploadService();
        }

        mFoldersAdapter = newFoldersAdapter;

        mFoldersAdapter.bindUploadService();
        mLayoutManager = newLayoutManager;

        // Set the new adapter, then the new layout manager
        mRecyclerView.setAdapter(new FoldersRecyclerAdapter(mFoldersAdapter, mRecyclerView, mEmptyView, mOnItemClickListener, OVERFLOW_MENUS, mMultiselectManager, nodeActionLookup, fragmentManager));
        mRecyclerView.setLayoutManager(mLayoutManager);

        // hand the previous cursor to the new adapter
        mFoldersAdapter.swapCursor(cursor);

        // Receives the newly built adapter after it already holds the carried-over cursor.
        if (mLayoutTypeChangedListener.mHasValue) {
            mLayoutTypeChangedListener.get().onLayoutTypeChanged(mFoldersAdapter);
        }
    }

    /**
     * Only writes the preference. Any registered manager then rebuilds its layout through
     * onSharedPreferenceChanged.
     */
    public static void setLayoutTypeSharedPreference(LayoutType layoutType) {
        ApplicationScope.getUserSpecificSharedPreferences().edit().putString("folders_layout_type", layoutType.name()).apply();
    }

    public interface LayoutTypeChangedListener {
        void onLayoutTypeChanged(FoldersAdapter adapter);
    }
}
