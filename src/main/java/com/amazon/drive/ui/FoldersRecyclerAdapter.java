/*
 * Turns a FoldersAdapter into RecyclerView content. It picks a layout for each row from the item
 * type and the layout manager, inflates a holder, and pairs each bound holder with a binder for a
 * folder, file, upload or section. Changes in the folder adapter reach this adapter through a
 * registered DataSetObserver, which also swaps between the list and an empty view. A click either
 * toggles a multiselect selection or goes to an optional item listener, and a long click starts
 * multiselect. Thumbnails load through a bitmap cache shared by every instance and a thread pool
 * owned by each adapter, and overflow clicks open a bottom sheet.
 */
package com.amazon.drive.ui;

import android.app.FragmentManager;
import android.database.DataSetObserver;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cache.BitmapCache;
import com.amazon.drive.cds.NodeActionLookup;
import com.amazon.drive.metric.CustomerEngagement;
import com.amazon.drive.model.OverflowMenus;
import com.amazon.drive.multiselect.MultiselectManager;
import com.amazon.drive.ui.viewbinder.FileViewBinder;
import com.amazon.drive.ui.viewbinder.FolderViewBinder;
import com.amazon.drive.ui.viewbinder.InlineOverflowClickListener;
import com.amazon.drive.ui.viewbinder.UploadViewBinder;
import com.amazon.drive.ui.viewbinder.ViewBinder;
import com.amazon.drive.ui.viewholder.IconGridViewHolder;
import com.amazon.drive.ui.viewholder.ListViewHolder;
import com.amazon.drive.ui.viewholder.RecyclerViewHolder;
import com.amazon.drive.ui.viewholder.ThumbnailGridViewHolder;
import com.amazon.drive.util.Optional;
import com.amazon.mixtape.upload.UploadService;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class FoldersRecyclerAdapter extends RecyclerView.Adapter implements InlineOverflowClickListener.Node,
        InlineOverflowClickListener.Upload {
    /**
     * Pixel sizes are read once, when the class loads, from the application context; the float
     * from getDimension is truncated to an int.
     */
    private static final int GRID_THUMBNAIL_VIEW_BOX =
        (int) ApplicationScope.mContext.getResources().getDimension(R.dimen.grid_view_thumbnail_size);
    private static final int LIST_THUMBNAIL_VIEW_BOX =
        (int) ApplicationScope.mContext.getResources().getDimension(R.dimen.folders_list_row_thumbnail_size);

    final DataSetObserver mFoldersAdapterDataSetObserver = new DataSetObserver() {
        @Override
        public final void onInvalidated() {
            super.onInvalidated();
            // Reports the removal of the range that the folder adapter currently counts.
            notifyItemRangeRemoved(0, mFoldersAdapter.getCount());
        }

        @Override
        public final void onChanged() {
            super.onChanged();
            // Visibility is switched first, and then the full refresh follows.
            if (mFoldersAdapter.isEmpty()) {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            }

            notifyDataSetChanged();
        }
    };
    /**
     * The soft reference lets the cache be reclaimed under memory pressure; the constructor builds
     * a new one when that happens.
     */
    private static SoftReference<BitmapCache> sSharedThumbnailBitmapCache;
    FoldersAdapter mFoldersAdapter;
    final RecyclerView mRecyclerView;
    private final View mEmptyView;
    final Optional<OnItemClickListener> mOnItemClickListenerOptional;
    private final OverflowMenus mOverflowMenus;
    final Optional<MultiselectManager> mMultiSelectManagerOptional;
    private final FragmentManager fragmentManager;
    private BitmapCache mBitmapCache;
    private ThreadPoolExecutor mThumbnailExecutor;
    final NodeActionLookup nodeActionLookup;

    /**
     * Creates an adapter backed by the supplied FoldersAdapter.
     *
     * @param foldersAdapter The FoldersAdapter that contains the cursor which holds the data set for
     *                       this adapter
     */
    public FoldersRecyclerAdapter(
        final FoldersAdapter foldersAdapter,
        final RecyclerView recyclerView,
        final View emptyView, final OnItemClickListener onItemClickListener,
        final OverflowMenus overflowMenus, final MultiselectManager multiselectManager,
        final NodeActionLookup nodeActionLookup, final FragmentManager fragmentManager) {
        mFoldersAdapter = foldersAdapter;
        mRecyclerView = recyclerView;
        mEmptyView = emptyView;
        mOnItemClickListenerOptional = Optional.fromNullable(onItemClickListener);
        // A null menu set is replaced with the result of an empty builder, so mOverflowMenus is
        // never null.
        mOverflowMenus = overflowMenus == null ? new OverflowMenus.Builder().build() : overflowMenus;
        mMultiSelectManagerOptional = Optional.fromNullable(multiselectManager);
        this.fragmentManager = fragmentManager;

        // All adapters share one cache while it stays reachable. If there is no reference yet, or
        // it has been cleared, a new cache is created and published.
        BitmapCache sharedBitmapCache = sSharedThumbnailBitmapCache == null ? null : sSharedThumbnailBitmapCache.get();
        if (sharedBitmapCache == null) {
            sharedBitmapCache = new BitmapCache();
            sSharedThumbnailBitmapCache = new SoftReference<>(sharedBitmapCache);
        }

        mBitmapCache = sharedBitmapCache;
        // With 4 processors, for example, the pool has 5 core threads and a maximum of 9. Because
        // the work queue is unbounded, ThreadPoolExecutor only starts threads up to the core size
        // and queues the rest. Core threads may exit after 1 second idle, so an idle adapter holds
        // no threads.
        int cpuCount = Runtime.getRuntime().availableProcessors();
        mThumbnailExecutor = new ThreadPoolExecutor(cpuCount + 1,
            cpuCount * 2 + 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        mThumbnailExecutor.allowCoreThreadTimeOut(true);

        // Stable ids follow the folder adapter, since getItemId delegates to it.
        setHasStableIds(foldersAdapter.hasStableIds());
        mFoldersAdapter.registerDataSetObserver(mFoldersAdapterDataSetObserver);
        this.nodeActionLookup = nodeActionLookup;
        // nodeActionLookup must not be null, and any listener set on it earlier is replaced.
        // Posting to the view runs the refresh on the UI thread, whatever thread calls the
        // listener.
        nodeActionLookup.listener = new NodeActionLookup.Listener() {
            @Override
            public void onAccessRulesUpdate() {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemRangeChanged(0, mFoldersAdapter.getCount());
                    }
                });
            }
        };
    }

    @Override
    public final long getItemId(final int position) {
        return mFoldersAdapter.getItemId(position);
    }

    /**
     * The returned type is a layout resource id, which onCreateViewHolder inflates directly, and a
     * layout manager not derived from LinearLayoutManager throws. For example, a FILE in a grid
     * gets file_grid_item, a FILE in a list gets folders_list_row, and a SECTION gets
     * section_list_row in both.
     */
    @Override
    public final int getItemViewType(final int position) {
        int itemViewType;

        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new RuntimeException("Unknown layout manager: " + layoutManager);
        }

        // GridLayoutManager is a subclass of LinearLayoutManager, so if not a GridLayoutManager then
        // it must be using list layout.
        boolean isListLayout = !(layoutManager instanceof GridLayoutManager);
        FoldersAdapter.ItemType itemType = mFoldersAdapter.getItemType(position);
        // If getItemType returns null, this switch throws a NullPointerException.
        switch (itemType) {
            case FOLDER:
                itemViewType = isListLayout ? R.layout.folders_list_row : R.layout.folder_grid_item;
                break;
            case UPLOAD:
            case FILE:
                itemViewType = isListLayout ? R.layout.folders_list_row : R.layout.file_grid_item;
                break;
            case SECTION:
                itemViewType = R.layout.section_list_row;
                break;
            default:
                throw new RuntimeException("Unknown item type: " + itemType);
        }

        return itemViewType;
    }

    @Override
    public final int getItemCount() {
        return mFoldersAdapter.getCount();
    }
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;

        // The holder may have been bound before. Its old binder is cleared, and an upload binder
        // is also dropped from the set, so later service changes skip a binder that no longer owns
        // this view.
        ViewBinder existingViewBinder =
            (ViewBinder) recyclerViewHolder.itemView.getTag(R.id.folders_view_binder);
        if (existingViewBinder != null) {
            existingViewBinder.clear();
            if (existingViewBinder instanceof UploadViewBinder) {
                mFoldersAdapter.mUploadViewBinders.remove(existingViewBinder);
            }
        }
        // This may be null while the service is not yet connected. The binder registered below
        // then gets the service later, through the folder adapter's setUploadService.
        UploadService uploadService = mFoldersAdapter.mUploadService;

        boolean isMultiselect =
            mMultiSelectManagerOptional.mHasValue && mMultiSelectManagerOptional.get().mIsMultiselecting;
        boolean isInGridView = mRecyclerView.getLayoutManager() instanceof GridLayoutManager;
        int boxSize = isInGridView ? GRID_THUMBNAIL_VIEW_BOX : LIST_THUMBNAIL_VIEW_BOX;
        // Grid and list thumbnails differ in size, so the suffix keeps their entries in the shared
        // cache apart.
        String keySuffix = isInGridView ? "_GRID" : "";
        ThumbnailLoader thumbnailLoader =
            new ThumbnailLoader(boxSize, mBitmapCache, mThumbnailExecutor, keySuffix);

        ViewBinder viewBinder;
        FoldersAdapter.ItemType itemType = mFoldersAdapter.getItemType(position);
        // Each case casts the holder that onCreateViewHolder made for the same layout, so a
        // layout's holder type must suit every binder that uses that layout.
        switch (itemType) {
            case FOLDER:
                viewBinder = new FolderViewBinder((FolderViewBinder.FolderViewHolder) recyclerViewHolder,
                    mOverflowMenus.getMenu(FoldersAdapter.ItemType.FOLDER, isMultiselect), nodeActionLookup, this);
                break;
            case UPLOAD:
                viewBinder = new UploadViewBinder(uploadService, (UploadViewBinder.UploadViewHolder) recyclerViewHolder,
                    mOverflowMenus.getMenu(FoldersAdapter.ItemType.UPLOAD, isMultiselect), thumbnailLoader, this);
                mFoldersAdapter.mUploadViewBinders.add((UploadViewBinder) viewBinder);
                break;
            case FILE:
                viewBinder = new FileViewBinder((FileViewBinder.FileViewHolder) recyclerViewHolder,
                    mOverflowMenus.getMenu(FoldersAdapter.ItemType.FILE, isMultiselect), nodeActionLookup, thumbnailLoader, this);
                break;
            case SECTION:
                viewBinder = new SectionViewBinder((SectionViewHolder) recyclerViewHolder);
                break;
            default:
                throw new RuntimeException("Unknown item type: " + itemType);
        }

        // getItem returns the cursor moved to this row.
        viewBinder.bind(mFoldersAdapter.getItem(position));

        // The binder is stored on the view so the next bind of this holder can clear it.
        recyclerViewHolder.itemView.setTag(R.id.folders_view_binder, viewBinder);
        if (mMultiSelectManagerOptional.mHasValue) {
            mMultiSelectManagerOptional.get().bindView(recyclerViewHolder);
        }

        // The enabled state is set last, from the folder adapter's filter.
        recyclerViewHolder.itemView.setEnabled(mFoldersAdapter.isEnabled(position));

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Selection toggles only during multiselect on a selectable row. Otherwise the
                // item listener gets the click if one is set, including a non-selectable row
                // during multiselect, and NO_POSITION is ignored.
                if (mMultiSelectManagerOptional.mHasValue && mMultiSelectManagerOptional.get().mIsMultiselecting && isSelectable(mRecyclerView.getChildAdapterPosition(view))) {
                    MultiselectManager multiselectManager = mMultiSelectManagerOptional.get();
                    int adapterPosition = mRecyclerView.getChildAdapterPosition(view);
                    boolean isSelected = multiselectManager.isSelected(adapterPosition);
                    multiselectManager.setSelection(adapterPosition, !isSelected);
                } else if (mOnItemClickListenerOptional.mHasValue) {
                    int adapterPosition = mRecyclerView.getChildAdapterPosition(view);
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        mOnItemClickListenerOptional.get().onItemClick(adapterPosition);
                    }
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returns true to consume the long press only when it starts multiselect and
                // selects this row. Otherwise it returns false, which leaves the press to normal
                // handling.
                if (mMultiSelectManagerOptional.mHasValue && !mMultiSelectManagerOptional.get().mIsMultiselecting && isSelectable(mRecyclerView.getChildAdapterPosition(view))) {
                    mMultiSelectManagerOptional.get().startMultiselect();
                    mMultiSelectManagerOptional.get().setSelection(mRecyclerView.getChildAdapterPosition(view), true);
                    return true;
                }

                return false;
            }
        });

        RecyclerViewHolder viewHolder;
        // The cases mirror getItemViewType's values; in list layout, folders, files and uploads
        // all share ListViewHolder.
        switch (viewType) {
            case R.layout.folder_grid_item:
                viewHolder = new IconGridViewHolder(itemView);
                break;
            case R.layout.folders_list_row:
                viewHolder = new ListViewHolder(itemView);
                break;
            case R.layout.file_grid_item:
                viewHolder = new ThumbnailGridViewHolder(itemView);
                break;
            case R.layout.section_list_row:
                viewHolder = new SectionViewHolder(itemView);
                break;
            default:
                throw new IllegalArgumentException("Unknown view type: " + viewType);
        }

        return viewHolder;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((RecyclerViewHolder) holder).clear();
    }

    @Override
    public final void onOverflowClick(
        final String nodeId,
        final String nodeName,
        final int menuId,
        final Collection<Integer> menuIdsToRemove) {

        CustomerEngagement.getInstance().record();
        // The node name is passed twice, once as the sheet title and once as the node's name.
        BottomsheetFragment.newInstance(nodeName, menuId, menuIdsToRemove, nodeId, nodeName)
            .show(fragmentManager, null);
    }

    @Override
    public final void onOverflowClick(
        final UploadService uploadService,
        final int uploadId,
        final String fileName,
        final String title,
        final int menuId,
        final Collection<Integer> menuIdsToRemove) {

        CustomerEngagement.getInstance().record();
        BottomsheetFragment.newInstance(title, menuId, menuIdsToRemove, uploadId, fileName, uploadService)
            .show(fragmentManager, null);
    }

    /**
     * Sections and uploads can't be selected. getItemViewType is called here, so an unknown layout
     * manager throws even during a selection check.
     */
    public final boolean isSelectable(int adapterPosition) {
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        int itemViewType = getItemViewType(adapterPosition);
        return itemViewType != R.layout.section_list_row &&
            mFoldersAdapter.getItemType(adapterPosition) != FoldersAdapter.ItemType.UPLOAD;
    }

    /**
     * Interface definition for callbacks to be invoked when an item in this
     * RecyclerView has been clicked.
     */
    public interface OnItemClickListener {
        /**
         * Callback method to be invoked when an item in this RecyclerView has
         * been clicked.
         *
         * @param position The position of the view in the adapter.
         */
        void onItemClick(final int position);
    }
}
