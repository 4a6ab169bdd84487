/*
 * Lists the contents of one folder, or the top level when no parent id is given, in a RecyclerView
 * fed by two cursor loaders. One loader reads the folder's children in the saved sort order; the
 * other reads the parent node's row, whose root flag and access rule decide which menu items and
 * whether the add-files button stay visible. onCreateView builds the recycler, swipe-refresh and
 * cold-boot spinner helpers, onStart starts a metadata sync and the loaders, and the adapter's
 * upload service is bound only between onResume and onPause. Item clicks and multiselect
 * action-mode callbacks send navigation, preview, share, delete, move and download to the host
 * activity or to dialogs, and the result callbacks restore or end the selection afterwards. Sort
 * and layout choices are written to shared preferences, and a sort change takes effect by
 * restarting the folder loader.
 */
package com.amazon.drive.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.activity.MoveDialogActivity;
import com.amazon.drive.activity.SearchActivity;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.NodeActionLookup;
import com.amazon.drive.cds.SyncManager;
import com.amazon.drive.metric.CustomerEngagement;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.model.UserAction;
import com.amazon.drive.multiselect.MultiselectManager;
import com.amazon.drive.provider.FoldersContentProvider;
import com.amazon.drive.service.ColdBootSpinnerController;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.ui.FoldersAdapter;
import com.amazon.drive.ui.FoldersRecyclerAdapter;
import com.amazon.drive.ui.FoldersRecyclerManager;
import com.amazon.drive.ui.ItemDecorationInvalidator;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.ui.OnBackPressedHandler;
import com.amazon.drive.ui.SwipeRefreshManager;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.Optional;
import com.amazon.drive.view.SingleRefreshSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The host activity must implement FoldersFragmentCallbackListener, because onAttach casts it
 * unconditionally. mFoldersAdapter is not created here: it is taken from the recycler manager
 * through onLayoutTypeChanged, so it can be replaced when the layout type switches, and every use
 * reads the current one.
 */
public class FoldersFragment extends Fragment implements LoaderManager.LoaderCallbacks, DeleteItemFragment.DeleteItemListener, SystemDownloadDialogFragment.Listener, MultiselectManager.MultiselectListener, FoldersRecyclerAdapter.OnItemClickListener, FoldersRecyclerManager.LayoutTypeChangedListener, OnBackPressedHandler {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate and onCreateView, which
     * read them back.
     */
    private static final String PARENT_NODE_NAME_KEY = "parent_name";
    private static final String ACCOUNT_ID_KEY = "folders_account_id";
    final static String TAG = FoldersFragment.class.toString();
    /**
     * Starts true only when no parent id was given, then follows the is_root column of the parent
     * row once that loader delivers.
     */
    public boolean mIsRoot;
    public String mParentNodeName;
    /**
     * Set in onCreate; onCreateLoader, onLoadFinished and onLoaderReset compare incoming loader
     * ids against this and mParentNodeLoaderId to tell the two queries apart.
     */
    int mFolderLoaderId;
    MultiselectManager mMultiselectManager;
    final static String METRICS_SOURCE_NAME = FoldersFragment.class.getSimpleName();
    private static final String PARENT_NODE_KEY = "parent_id";
    /**
     * Stays null until the parent-node loader delivers a row. The top-level listing never starts
     * that loader, so in that case onPrepareOptionsMenu hides nothing.
     */
    private Set<UserAction> disallowedUserActionsForParentNode;
    /**
     * Elapsed-realtime stamp taken when the folder loader is created or reset, and subtracted in
     * onLoadFinished to time the load.
     */
    private long mLoadStartTimeMs;
    private int mFolderNodesSelected;
    /**
     * Null for the top-level listing; passed as-is to the loaders, dialogs and the move activity.
     */
    private String mParentNodeId;
    private FoldersFragmentCallbackListener mListener;
    private FoldersRecyclerManager mRecyclerManager;
    private RecyclerView mRecyclerView;
    private FoldersAdapter mFoldersAdapter;
    private int mParentNodeLoaderId;
    private SwipeRefreshManager mSwipeRefreshManager;
    private ColdBootSpinnerController mColdBootSpinnerController;
    private View addFilesButton;

    /**
     * Implemented by the host activity and reached through mListener, which is null between
     * onDetach and the next onAttach.
     */
    public interface FoldersFragmentCallbackListener {
        void onFilePreview(final String parentNodeId, final String nodeId, final String nodeExt);

        void onFolderNavigation(final String folderId, final String folderName);

        void onFoldersFragmentReloaded(final FoldersFragment folderFragment);

        void onActionModeStateChange(boolean active);
    }

    /**
     * MultiselectManager calls this on every toggle. The title is rebuilt from the current
     * selected count, and invalidate() makes the action mode run onPrepareActionMode again, so
     * menu visibility is recomputed for the new selection.
     */
    public final void onItemSelectedStateChanged(final ActionMode mode, final int position, final boolean checked) {
        final int itemCount = mMultiselectManager.getSelectedCount();
        mode.setTitle(String.format(getActivity().getString(R.string.multiselect_title), itemCount));
        mode.invalidate();
    }

    /**
     * A null or empty account id throws IllegalStateException. Parent id and name may be null, and
     * a null parent id yields the top-level listing.
     */
    public static FoldersFragment newInstance(final String accountId, final String parentNodeId, final String parentName) {
        new StringBuilder("#newInstance accountId: ").append(accountId).append(" parentNodeId: ").append(parentNodeId).append(" parentName: ").append(parentName);
        if (TextUtils.isEmpty(accountId)) {
            throw new IllegalStateException("Requires valid accountId, none provided");
        }
        final FoldersFragment foldersFragment = new FoldersFragment();
        final Bundle args = new Bundle();
        args.putString(ACCOUNT_ID_KEY, accountId);
        args.putString(PARENT_NODE_KEY, parentNodeId);
        args.putString(PARENT_NODE_NAME_KEY, parentName);
        foldersFragment.setArguments(args);
        return foldersFragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the activity does not implement the callback interface.
        this.mListener = (FoldersFragmentCallbackListener) activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParentNodeId = getArguments().getString(PARENT_NODE_KEY);
        mParentNodeName = getArguments().getString(PARENT_NODE_NAME_KEY);
        // Each instance takes two fresh ids from ContentProviderUtil, one for the folder listing
        // and one for the parent-node row.
        mFolderLoaderId = ContentProviderUtil.getUniqueLoaderId();
        mParentNodeLoaderId = ContentProviderUtil.getUniqueLoaderId();
        mIsRoot = (mParentNodeId == null);
        // Without this flag the framework would not call onCreateOptionsMenu, onPrepareOptionsMenu
        // or onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * When a loader with this id already exists, restartLoader drops its old data and calls
     * onCreateLoader again, so a changed sort order is queried anew. Otherwise initLoader creates
     * it. Used from onStart and after each sort change in the bottom sheet.
     */
    final void initOrRestartLoader(int loaderId) {
        if (getLoaderManager().getLoader(loaderId) != null) {
            getLoaderManager().restartLoader(loaderId, null, this);
        } else {
            getLoaderManager().initLoader(loaderId, null, this);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.folders_fragment, null);

        View emptyView = view.findViewById(android.R.id.empty);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.folders_recycler_view);
        // MultiselectManager needs an AppCompatActivity; any other host fails this cast.
        mMultiselectManager = new MultiselectManager((AppCompatActivity) getActivity(), mRecyclerView, this);

        // The recycler manager sets up the adapter and layout that this fragment reads back
        // through its fields.
        mRecyclerManager = new FoldersRecyclerManager(getActivity(), mRecyclerView, emptyView, mMultiselectManager, this, ApplicationScope.getNodeActionLookup(), getFragmentManager());

        // Picks up the manager's initial adapter directly, because the listener below is not
        // registered yet when the manager is built.
        onLayoutTypeChanged(mRecyclerManager.mFoldersAdapter);
        // Registered wrapped in Optional and cleared to absent in onDestroyView.
        mRecyclerManager.mLayoutTypeChangedListener = Optional.fromNullable(this);

        final SingleRefreshSwipeRefreshLayout swipeRefreshLayout = (SingleRefreshSwipeRefreshLayout) view.findViewById(R.id.folders_swipe_refresh);
        // The swipe-refresh helper is scoped to this folder's parent node id and is driven by
        // onResume, onPause and onDestroyView.
        mSwipeRefreshManager = new SwipeRefreshManager(getActivity().getApplicationContext(), getActivity().getFragmentManager(), swipeRefreshLayout, mRecyclerView, mParentNodeId);

        mColdBootSpinnerController = new ColdBootSpinnerController();
        // The blocker view stays under the controller's control until onLoadFinished reports
        // whether the listing is empty.
        mColdBootSpinnerController.onCreateView(getActivity().getApplicationContext(), getActivity().getFragmentManager(), view.findViewById(R.id.cold_boot_list_blocker), mParentNodeId);

        // TextUtils.isEmpty is true for both null and "", so the top-level listing gets its own
        // empty-state message.
        if (TextUtils.isEmpty(getArguments().getString(PARENT_NODE_KEY))) {
            ((TextView) view.findViewById(R.id.no_content_message)).setText(R.string.all_files_no_content_message);
        }
        addFilesButton = view.findViewById(R.id.add_files_button);
        addFilesButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                // The same add-files dialog is also opened from the upload menu option.
                startAddFilesFlow();
            }
        });

        return view;
    }

    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the host activity has finished its own creation, so the host can safely use
        // this fragment in the callback.
        this.mListener.onFoldersFragmentReloaded(this);
    }

    public void onStart() {
        super.onStart();

        final Context context = getActivity().getApplicationContext();
        // A metadata sync is requested each time the fragment starts, alongside the local loaders.
        SyncManager.startMetadataSync(context);
        initOrRestartLoader(mFolderLoaderId);
        // The parent row is only queried for a real folder; the top level keeps mIsRoot true and
        // leaves disallowedUserActionsForParentNode null.
        if (mParentNodeId != null) {
            initOrRestartLoader(mParentNodeLoaderId);
        }
    }

    public void onResume() {
        super.onResume();

        // Paired with unbindUploadService in onPause, so the binding exists only while the
        // fragment is resumed.
        mFoldersAdapter.bindUploadService();
        mSwipeRefreshManager.onResume();
    }

    public void onPause() {
        super.onPause();
        mSwipeRefreshManager.onPause();
        mFoldersAdapter.unbindUploadService();
    }

    public void onDestroyView() {
        super.onDestroyView();

        // Cleared first so the recycler manager no longer calls onLayoutTypeChanged on a fragment
        // whose view is gone.
        mRecyclerManager.mLayoutTypeChangedListener = Optional.absent();
        ApplicationScope.getUserSpecificSharedPreferences().unregisterOnSharedPreferenceChangeListener(mRecyclerManager);
        mSwipeRefreshManager.onDestroyView();
        mColdBootSpinnerController.onDestroyView();
    }

    public void onDestroy() {
        super.onDestroy();

        // Only the folder loader is destroyed explicitly here.
        getLoaderManager().destroyLoader(mFolderLoaderId);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    /**
     * Request code 1000 is the one passed to startActivityForResult when the move dialog is
     * launched from onActionItemClicked.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        switch (requestCode) {
            case 1000:
                // The data observer was unregistered before the move started; it is put back only
                // if multiselect is still active.
                if (mMultiselectManager.mIsMultiselecting) {
                    mMultiselectManager.registerAdapterDataObserver();
                }
                if (resultCode == Activity.RESULT_OK) {
                    // With RESULT_OK the intent must carry both id lists, because they are used
                    // without checks.
                    final ArrayList<String> error_ids = intent.getStringArrayListExtra("RESULT_ERROR_TARGET_NODE_IDS");
                    final ArrayList<String> success_ids = intent.getStringArrayListExtra("RESULT_SUCCESS_TARGET_NODE_IDS");
                    // Example: 2 errors and 0 successes shows the generic error; 1 error and 3
                    // successes shows the partial-failure dialog and keeps the selection; 0 errors
                    // and 3 successes ends multiselect. Any success also shows the snackbar below.
                    if (error_ids.size() > 0 && success_ids.size() == 0) {
                        ErrorDialogFragment.newGenericErrorInstance().show(getActivity().getFragmentManager());
                    } else if (error_ids.size() > 0) {
                        ErrorDialogFragment.newInstance(R.string.move_result_partial_failure_title, R.string.move_result_partial_failure).show(getFragmentManager());
                    } else if (error_ids.size() == 0 && mMultiselectManager.mIsMultiselecting) {
                        mMultiselectManager.endMultiselect();
                    }
                    if (success_ids.size() > 0) {
                        final String newFolderId = intent.getStringExtra("RESULT_NEW_FOLDER_ID");
                        final String newFolderName = intent.getStringExtra("RESULT_NEW_FOLDER_NAME");
                        // Copied into a local so the click handler uses the listener held at this
                        // moment, not whatever mListener holds when the click happens.
                        final FoldersFragmentCallbackListener listener = this.mListener;
                        final Snackbar snackbar = Snackbar.make(getView(), R.string.move_result_snackbar_message, Snackbar.LENGTH_LONG);
                        // Snackbar action navigates to the folder the items were moved to
                        final View.OnClickListener navigateListener = new View.OnClickListener() {
                            @Override
                            public final void onClick(final View v) {
                                mMultiselectManager.endMultiselect();
                                listener.onFolderNavigation(newFolderId, newFolderName);
                            }
                        };
                        // Empty action text hides the button; otherwise it shows the text and
                        // routes clicks to navigateListener.
                        snackbar.setAction(R.string.move_result_snackbar_action, navigateListener);
                        snackbar.show();
                    }
                    return;
                }
                // RESULT_CANCELED and other codes change nothing beyond the observer
                // re-registration above.
                return;
            default:
                return;
        }
    }

    /**
     * The back press is consumed only to leave multiselect; otherwise it returns false and the
     * host handles it.
     */
    public final boolean onBackPressed() {
        if (!this.mMultiselectManager.mIsMultiselecting) {
            return false;
        }
        this.mMultiselectManager.endMultiselect();
        return true;
    }

    public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
        if (mFolderLoaderId == id) {
            new StringBuilder("#onCreateLoader bundle: ").append(bundle != null ? bundle.toString() : "");
            // Also runs on every restartLoader, so the timing in onLoadFinished covers re-sorts
            // too.
            mLoadStartTimeMs = SystemClock.elapsedRealtime();
            // Sort folder content listing based on user selected sort order
            final String sortOrder = SortOrder.getSortOrderFromPrefsOrDefault().sqlOrderClause;

            // The sort clause comes from the stored preference; a null clause stops loader
            // creation with an exception.
            if (null == sortOrder) {
                throw new IllegalStateException("FoldersFragment#onCreateLoader called with null SQL sort order clause.");
            }
            return FoldersContentProvider.createFolderContentLoader(getActivity(), mParentNodeId, sortOrder);
        } else if (mParentNodeLoaderId == id) {
            // Queries the single parent-node row under the account from the identity manager's
            // shared preference.
            final Uri uri = ContentProviderUtil.getNodeUri(ApplicationScope.getIdentityManager().getMAPAccountSharedPref(), mParentNodeId);
            // These column names are read back by name in onLoadFinished.
            final String[] projection = {
                    "name", "is_root",
                    "access_rule_id", "is_protected_folder"
            };
            return new CursorLoader(getActivity(), uri, projection, null, null, null);
        } else {
            // Only the two ids created in onCreate are valid here.
            throw new IllegalArgumentException("Unsupported loaderId passed to onCreateLoader");
        }
    }

    /**
     * Dropping the cursor prevents the adapter from reading one the loader is about to close; a
     * reset of the parent loader leaves all state as it was.
     */
    public void onLoaderReset(final Loader loader) {
        if (loader.getId() == mFolderLoaderId) {
            mLoadStartTimeMs = SystemClock.elapsedRealtime();
            mFoldersAdapter.swapCursor(null);
        }
    }

    public void onLoadFinished(final Loader loader, final Object data) {
        final Cursor cursor = (Cursor) data;

        final int id = loader.getId();
        if (mFolderLoaderId == id) {
            // The adapter takes the new cursor from the loader, which manages the cursor's
            // lifetime.
            mFoldersAdapter.swapCursor(cursor);

            final MetricsReporter metrics = MetricsReporter.getInstance(ApplicationScope.mContext);
            Metric sortOrderMetric = null;

            // The timing metric is chosen from the sort order stored now, which is the order the
            // finished query used unless it was changed meanwhile.
            switch (SortOrder.getSortOrderFromPrefsOrDefault()) {
                case MODIFIED_DATE_ASC:
                    sortOrderMetric = Metric.SORT_BY_DATE_MODIFIED_ASC_TIME;
                    break;
                case MODIFIED_DATE_DESC:
                    sortOrderMetric = Metric.SORT_BY_DATE_MODIFIED_DESC_TIME;
                    break;
                case NAME_ASC:
                    sortOrderMetric = Metric.SORT_BY_NAME_ASC_TIME;
                    break;
                case NAME_DESC:
                    sortOrderMetric = Metric.SORT_BY_NAME_DESC_TIME;
                    break;
            }

            // The spinner is told the listing is empty exactly when the cursor has zero rows.
            mColdBootSpinnerController.onLoadFinished(!(cursor.getCount() != 0));

            // Example: a start stamp of 10000 ms and a finish at 10350 ms record 350 ms under the
            // metric for the current sort order.
            final long loadingTimeMs = SystemClock.elapsedRealtime() - mLoadStartTimeMs;
            metrics.recordTiming(METRICS_SOURCE_NAME, sortOrderMetric, loadingTimeMs, TimeUnit.MILLISECONDS);
        } else if (mParentNodeLoaderId == id) {
            // Reads only the first row, and nothing while the parent node row is missing.
            if (!cursor.moveToFirst()) {
                return;
            }
            // Only the value 1 counts as root; any other stored integer is treated as not root.
            final int isRootInt = cursor.getInt(cursor.getColumnIndex("is_root"));
            final boolean isRoot = isRootInt == 1;
            // The menu is invalidated only when the flag changes, so repeated loads with the same
            // value do not rebuild it.
            if (mIsRoot != isRoot) {
                mIsRoot = isRoot;
                getActivity().invalidateOptionsMenu();
            }
            final String accessRuleId = cursor.getString(cursor.getColumnIndex("access_rule_id"));
            // Any nonzero value marks a protected folder.
            final boolean isProtectedFolder = cursor.getInt(cursor.getColumnIndex("is_protected_folder")) != 0;
            // Kept in a field so onPrepareOptionsMenu can hide the matching menu items the next
            // time the menu is prepared.
            disallowedUserActionsForParentNode = ApplicationScope.getNodeActionLookup().disallowedUserActionsForNode(accessRuleId, isProtectedFolder);
            if (disallowedUserActionsForParentNode.contains(UserAction.ADD_FILES)) {
                // This branch only hides the button; nothing in this class makes it visible again.
                if (addFilesButton != null) {
                    addFilesButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A list layout needs no change on rotation or resize; a grid gets a span count recomputed
        // for the new configuration.
        if (FoldersRecyclerManager.isGridLayoutType()) {
            ((GridLayoutManager) mRecyclerManager.mLayoutManager).setSpanCount(FoldersRecyclerManager.getSpanCount());
            mRecyclerManager.mLayoutManager.requestLayout();
            // Posted so item decorations are recalculated after the layout pass requested just
            // above.
            mRecyclerManager.mRecyclerView.post(new ItemDecorationInvalidator(mRecyclerManager));
        }
    }

    /**
     * The recycler manager calls this when it swaps adapters; invalidating the menu refreshes the
     * grid/list toggle's title and icon.
     */
    public final void onLayoutTypeChanged(final FoldersAdapter adapter) {
        mFoldersAdapter = adapter;
        getActivity().invalidateOptionsMenu();
    }

    public final void onItemClick(final int position) {
        // Engagement is recorded for every click, including item types that are then ignored.
        CustomerEngagement.getInstance().record();
        switch (this.mFoldersAdapter.getItemType(position)) {
            // Folders navigate through the host, files open a preview with their parent id, and
            // any other item type does nothing.
            case FOLDER:
                this.mListener.onFolderNavigation(this.mFoldersAdapter.getNodeId(position), this.mFoldersAdapter.getNodeName(position));
                return;
            case FILE:
                this.mListener.onFilePreview(this.mParentNodeId, this.mFoldersAdapter.getNodeId(position), this.mFoldersAdapter.getNodeExt(position));
                return;
            default:
                return;
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflaterop) {
        super.onCreateOptionsMenu(menu, inflaterop);
        inflaterop.inflate(R.menu.folder_menu, menu);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem gridMenuItem = menu.findItem(R.id.grid);
        // The item offers the other layout: while in grid mode it shows the list option and icon,
        // and the reverse.
        gridMenuItem.setTitle(FoldersRecyclerManager.isGridLayoutType() ? R.string.list_menu_option : R.string.grid_menu_option);
        gridMenuItem.setIcon(FoldersRecyclerManager.isGridLayoutType() ? R.drawable.ic_list : R.drawable.ic_grid);
        // Hide protected node-related menu options if necessary
        if (disallowedUserActionsForParentNode != null && !disallowedUserActionsForParentNode.isEmpty()) {
            // A set merges menu ids shared by several disallowed actions, so each item is looked
            // up once.
            final Set<Integer> menuIdsToRemove = new HashSet<>();
            for (final UserAction disallowedUserActions : disallowedUserActionsForParentNode) {
                menuIdsToRemove.addAll(disallowedUserActions.menuIds);
            }
            for (final Integer menuIdToRemove : menuIdsToRemove) {
                final MenuItem item = menu.findItem(menuIdToRemove);
                // Ids that are not in this menu are skipped.
                if (item != null) {
                    item.setVisible(false);
                }
            }
        }
    }

    /**
     * Updates the state of Sort menu item icons.
     *
     * @param nameIcon
     *            sort menu icon for name.
     * @param dateIcon
     *            sort menu icon for date.
     * @param nameTick
     *            tick mark for name sorting.
     * @param dateTick
     *            tick mark for date sorting.
     */

    static void updateMenuView(final ImageView nameIcon, final ImageView dateIcon, final ImageView nameTick, final ImageView dateTick) {
        // Rotation is reset to 0 first, so the drawable chosen below shows the real direction
        // regardless of any earlier flip animation.
        final SortOrder currentOrder = SortOrder.getSortOrderFromPrefsOrDefault();
        nameIcon.setRotation(0);
        dateIcon.setRotation(0);
        switch (currentOrder) {
            case MODIFIED_DATE_ASC:
                dateIcon.setImageResource(R.drawable.icon_arrow_asc);
                break;
            case MODIFIED_DATE_DESC:
                dateIcon.setImageResource(R.drawable.icon_arrow_desc);
                break;
            case NAME_ASC:
                nameIcon.setImageResource(R.drawable.icon_arrow_asc);
                break;
            case NAME_DESC:
                nameIcon.setImageResource(R.drawable.icon_arrow_desc);
                break;
        }
        // Only the active sort key shows its arrow and tick. Example: NAME_DESC sets the
        // descending arrow on the name icon, shows the name icon and tick, and hides both date
        // views.
        if (currentOrder.equals(SortOrder.MODIFIED_DATE_ASC) || currentOrder.equals(SortOrder.MODIFIED_DATE_DESC)) {
            nameIcon.setVisibility(View.INVISIBLE);
            nameTick.setVisibility(View.INVISIBLE);
            dateIcon.setVisibility(View.VISIBLE);
            dateTick.setVisibility(View.VISIBLE);
        } else if (currentOrder.equals(SortOrder.NAME_ASC) || currentOrder.equals(SortOrder.NAME_DESC)) {
            dateIcon.setVisibility(View.INVISIBLE);
            dateTick.setVisibility(View.INVISIBLE);
            nameIcon.setVisibility(View.VISIBLE);
            nameTick.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flip the icons for sort order toggling.
     *
     * @param view
     *            BottomSheetDialog view.
     * @param id
     *            sort by name or date.
     */
    static void flipArrowIcon(View view, String id) {
        ImageView iconToFlip;
        // Any id other than "sort_by_name" flips the date icon.
        if ("sort_by_name".equals(id)) {
            iconToFlip = (ImageView) view.findViewById(R.id.bottom_sheet_sort_name_icon);
        } else {
            iconToFlip = (ImageView) view.findViewById(R.id.bottom_sheet_sort_date_icon);
        }
        float rotation = iconToFlip.getRotation();
        // Toggles between 0 and 180 degrees; any other angle, such as 90 halfway through an
        // animation, goes to 180.
        rotation = (rotation == 180) ? 0 : 180;
        // setDuration takes milliseconds, so the flip lasts 200 ms.
        iconToFlip.animate().rotation(rotation).setDuration(200).start();
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                startActivity(SearchActivity.newIntent(getActivity()));
                return true;
            case R.id.grid:
                // Only the stored layout preference and metrics change here; the recycler itself
                // is not rebuilt in this method.
                if (FoldersRecyclerManager.isGridLayoutType()) {
                    FoldersRecyclerManager.setLayoutTypeSharedPreference(FoldersRecyclerManager.LayoutType.List);
                    mRecyclerManager.mMetricsReporter.recordCount(FoldersRecyclerManager.METRIC_SOURCE, Metric.LIST_LAYOUT, 1L);
                    mRecyclerManager.mBusinessMetricsReporter.recordEvent(FoldersRecyclerManager.METRIC_SOURCE, BusinessMetric.ListLayout);
                } else {
                    FoldersRecyclerManager.setLayoutTypeSharedPreference(FoldersRecyclerManager.LayoutType.Grid);
                    mRecyclerManager.mMetricsReporter.recordCount(FoldersRecyclerManager.METRIC_SOURCE, Metric.GRID_LAYOUT, 1L);
                    mRecyclerManager.mBusinessMetricsReporter.recordEvent(FoldersRecyclerManager.METRIC_SOURCE, BusinessMetric.GridLayout);
                }
                return true;
            case R.id.upload_menu_option:
                startAddFilesFlow();
                return true;
            case R.id.create_folder:
                // With a null parent id the new folder is created for the top-level listing.
                CreateFolderDialogFragment.newInstance(mParentNodeId).show(getActivity().getFragmentManager(), null);
                return true;
            case R.id.select_all:
                // With an empty adapter, select-all does nothing and multiselect is not started.
                if (mFoldersAdapter.getCount() > 0) {
                    mMultiselectManager.startMultiselect();
                    mMultiselectManager.setSelectionAll(METRICS_SOURCE_NAME);
                }
                return true;
            case R.id.create_text_file:
                CreateTextFileDialogFragment.newInstance(mParentNodeId).show(getActivity().getFragmentManager(), null);
                return true;
            case R.id.toggle_sort_order:
                // A new bottom sheet and view are built on each tap, and the click handlers
                // capture this view and its icons.
                final View view = getActivity().getLayoutInflater().inflate(R.layout.sort_menu_sheet, null);
                final Dialog mBottomSheetDialog = new BottomSheetDialog(getActivity());
                mBottomSheetDialog.setContentView(view);
                final View sortByName = view.findViewById(R.id.sort_by_name);
                final View sortByDate = view.findViewById(R.id.sort_by_date);
                final ImageView nameIcon = (ImageView) view.findViewById(R.id.bottom_sheet_sort_name_icon);
                final ImageView dateIcon = (ImageView) view.findViewById(R.id.bottom_sheet_sort_date_icon);
                final ImageView nameTick = (ImageView) view.findViewById(R.id.bottom_sheet_sort_name_tick);
                final ImageView dateTick = (ImageView) view.findViewById(R.id.bottom_sheet_sort_date_tick);

                // Sets the initial arrow and tick from the stored sort order before the sheet is
                // shown.
                updateMenuView(nameIcon, dateIcon, nameTick, dateTick);

                sortByName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        // Tapping name toggles NAME_ASC and NAME_DESC and only animates the arrow.
                        // Coming from a date sort, it switches to NAME_ASC and redraws every icon,
                        // because the name views were hidden until then.
                        final SortOrder sortOrder = SortOrder.getSortOrderFromPrefsOrDefault();
                        if (SortOrder.NAME_ASC.equals(sortOrder)) {
                            SortOrder.setSortOrder(SortOrder.NAME_DESC);
                            flipArrowIcon(view, "sort_by_name");
                        } else if (SortOrder.NAME_DESC.equals(sortOrder)) {
                            SortOrder.setSortOrder(SortOrder.NAME_ASC);
                            flipArrowIcon(view, "sort_by_name");
                        } else {
                            SortOrder.setSortOrder(SortOrder.NAME_ASC);
                            updateMenuView(nameIcon, dateIcon, nameTick, dateTick);
                        }
                        // Restarting re-runs onCreateLoader with the new sort clause; the new
                        // result reaches the adapter through onLoadFinished.
                        initOrRestartLoader(mFolderLoaderId);

                        final MetricsReporter metricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
                        final BusinessMetricReporter businessMetricReporter = ApplicationScope.getBusinessMetricReporter();

                        Metric metric = null;
                        BusinessMetric businessMetric = null;

                        // The preference is read again after setSortOrder, so the metric names the
                        // newly chosen order.
                        switch (SortOrder.getSortOrderFromPrefsOrDefault()) {
                            case MODIFIED_DATE_ASC:
                                metric = Metric.SORT_BY_DATE_MODIFIED_ASC;
                                businessMetric = BusinessMetric.SortByDateAsc;
                                break;
                            case MODIFIED_DATE_DESC:
                                metric = Metric.SORT_BY_DATE_MODIFIED_DESC;
                                businessMetric = BusinessMetric.SortByDateDesc;
                                break;
                            case NAME_ASC:
                                metric = Metric.SORT_BY_NAME_ASC;
                                businessMetric = BusinessMetric.SortByNameAsc;
                                break;
                            case NAME_DESC:
                                metric = Metric.SORT_BY_NAME_DESC;
                                businessMetric = BusinessMetric.SortByNameDesc;
                                break;
                        }

                        metricsReporter.recordCount(METRICS_SOURCE_NAME, metric, 1);
                        businessMetricReporter.recordEvent(METRICS_SOURCE_NAME, businessMetric);
                    }
                });
                sortByDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        // Tapping date toggles MODIFIED_DATE_DESC and MODIFIED_DATE_ASC. Coming
                        // from a name sort, it starts at MODIFIED_DATE_DESC, unlike name, which
                        // starts ascending.
                        final SortOrder sortOrder = SortOrder.getSortOrderFromPrefsOrDefault();
                        if (SortOrder.MODIFIED_DATE_DESC.equals(sortOrder)) {
                            SortOrder.setSortOrder(SortOrder.MODIFIED_DATE_ASC);
                            flipArrowIcon(view, "sort_by_date");
                        } else if (SortOrder.MODIFIED_DATE_ASC.equals(sortOrder)) {
                            SortOrder.setSortOrder(SortOrder.MODIFIED_DATE_DESC);
                            flipArrowIcon(view, "sort_by_date");
                        } else {
                            SortOrder.setSortOrder(SortOrder.MODIFIED_DATE_DESC);
                            updateMenuView(nameIcon, dateIcon, nameTick, dateTick);
                        }
                        // Same re-query as for a name sort, so the list reorders once the loader
                        // delivers.
                        initOrRestartLoader(mFolderLoaderId);
                        final MetricsReporter metricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
                        final BusinessMetricReporter businessMetricReporter = ApplicationScope.getBusinessMetricReporter();

                        Metric metric = null;
                        BusinessMetric businessMetric = null;

                        switch (SortOrder.getSortOrderFromPrefsOrDefault()) {
                            case MODIFIED_DATE_ASC:
                                metric = Metric.SORT_BY_DATE_MODIFIED_ASC;
                                businessMetric = BusinessMetric.SortByDateAsc;
                                break;
                            case MODIFIED_DATE_DESC:
                                metric = Metric.SORT_BY_DATE_MODIFIED_DESC;
                                businessMetric = BusinessMetric.SortByDateDesc;
                                break;
                            case NAME_ASC:
                                metric = Metric.SORT_BY_NAME_ASC;
                                businessMetric = BusinessMetric.SortByNameAsc;
                                break;
                            case NAME_DESC:
                                metric = Metric.SORT_BY_NAME_DESC;
                                businessMetric = BusinessMetric.SortByNameDesc;
                                break;
                        }

                        metricsReporter.recordCount(METRICS_SOURCE_NAME, metric, 1);
                        businessMetricReporter.recordEvent(METRICS_SOURCE_NAME, businessMetric);
                    }
                });
                mBottomSheetDialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The host is told action mode began, and is told it ended in onDestroyActionMode.
     */
    public final boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
        this.mListener.onActionModeStateChange(true);
        actionMode.getMenuInflater().inflate(R.menu.menu_folder_context, menu);
        return true;
    }

    /**
     * Hides every context action that is disallowed for any selected item, so one restricted item
     * removes that action for the whole selection. Example: selecting a file and a folder hides
     * Download because of the folder.
     */
    public final boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
        final Set<Integer> itemsToRemove = new HashSet<>();
        final NodeActionLookup lookup = ApplicationScope.getNodeActionLookup();
        for (final int position : this.mMultiselectManager.getSelectedPositions()) {
            final String accessRuleId = this.mFoldersAdapter.getAccessRuleId(position);
            final boolean isProtectedFolder = this.mFoldersAdapter.isProtected(position);
            for (final UserAction disallowedUserActions : lookup.disallowedUserActionsForNode(accessRuleId, isProtectedFolder)) {
                // Null entries in the lookup result are skipped.
                if (disallowedUserActions != null) {
                    itemsToRemove.addAll(disallowedUserActions.menuIds);
                }
            }
            // For selected folders, never allow Download
            if (this.mFoldersAdapter.isFolder(position)) {
                itemsToRemove.addAll(UserAction.DOWNLOAD.menuIds);
            }
        }
        boolean actionPerformed = false;
        // Each item is shown unless its id is in the removal set, so items hidden for an earlier
        // selection come back when they are allowed again.
        for (Integer i = 0; i < menu.size(); i++) {
            final MenuItem menuItem = menu.getItem(i);
            if (menuItem != null) {
                // The result becomes true if any item's visibility changed, telling the action
                // mode that its menu was updated.
                actionPerformed |= setMenuItemsVisibility(!itemsToRemove.contains(menuItem.getItemId()), menuItem);
            }
        }
        return actionPerformed;
    }

    public final boolean onActionItemClicked(final ActionMode actionMode, final MenuItem item) {
        // Check for network connectivity issue
        if (NoNetworkDialogFragment.createAndShowIfNoNetwork(getActivity())) {
            return false;
        }
        boolean eventHandled = false;

        switch (item.getItemId()) {
            case R.id.select_all:
                this.mMultiselectManager.setSelectionAll(METRICS_SOURCE_NAME);
                eventHandled = true;
                break;
            case R.id.share:
            case R.id.share_folder:
                // Share and share-folder take the same path, and multiselect ends as soon as the
                // dialog is shown.
                ArrayList<String> nodeIds = getSelectedNodeIds();
                PublicURLShareDialogFragment.newInstance(nodeIds).show(getFragmentManager(), null);

                this.mMultiselectManager.endMultiselect();
                eventHandled = true;
                break;
            case R.id.delete:
                // The selection is kept; onDeleteActionStart and onItemsDeleted pause and restore
                // the data observer around the delete.
                ArrayList<String> ids = getSelectedNodeIds();
                DeleteItemFragment.newInstance(ids, "FolderView").show(getFragmentManager(), null);
                eventHandled = true;
                break;
            case R.id.move_folder:
                // The observer is paused while the move activity runs and re-registered in
                // onActivityResult if multiselect is still active.
                mMultiselectManager.unregisterAdapterDataObserver();
                Log.d(TAG, "#startMoveFlow");
                startActivityForResult(MoveDialogActivity.newIntent(getActivity(), getSelectedNodeIds(), mParentNodeId), 1000);
                eventHandled = true;
                break;
            case R.id.download:
                ArrayList<String> list = getSelectedNodeIds();
                final String[] test = list.toArray(new String[list.size()]);
                // The count recorded equals the number of selected ids that have a node id.
                MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(METRICS_SOURCE_NAME, Metric.DOWNLOAD_INITIATED_FOLDER_VIEW, test.length);
                final SystemDownloadDialogFragment fragment = SystemDownloadDialogFragment.newInstance(test);
                // This fragment receives onDownloadsEnqueued when the dialog has queued the
                // downloads.
                fragment.setListener(this);
                fragment.show(this.getFragmentManager(), null);
                eventHandled = true;
                break;
            case R.id.clear_selection:
                mMultiselectManager.businessMetricReporter.recordEvent(METRICS_SOURCE_NAME, BusinessMetric.ClearSelectionInitiate);
                // The clear is timed with wall-clock milliseconds around endMultiselect.
                final long clearStartMs = System.currentTimeMillis();
                mMultiselectManager.endMultiselect();
                final long clearEndMs = System.currentTimeMillis();
                mMultiselectManager.businessMetricReporter.recordEvent(METRICS_SOURCE_NAME, BusinessMetric.ClearSelectionSuccess);
                // The recorded count is the recycler adapter's item count, i.e. all listed items,
                // not only the selected ones.
                mMultiselectManager.mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.CLEAR_SELECTION_COUNT, mMultiselectManager.mRecyclerView.getAdapter().getItemCount());
                mMultiselectManager.mMetricsReporter.recordTiming(METRICS_SOURCE_NAME, Metric.CLEAR_SELECTION_TIME, clearEndMs - clearStartMs, TimeUnit.MILLISECONDS);
                eventHandled = true;
                break;
        }
        // Any item id not listed above returns false.
        return eventHandled;
    }

    public final void onDestroyActionMode(final ActionMode mode) {
        this.mListener.onActionModeStateChange(false);
        // The counter goes back to zero each time action mode ends.
        this.mFolderNodesSelected = 0;
    }

    public final void startAddFilesFlow() {
        // The dialog gets the parent id and name; both are null for the top-level listing.
        final AddFilesFragment addFiles = AddFilesFragment.newInstance(mParentNodeId, mParentNodeName);
        addFiles.show(getFragmentManager(), null);
    }

    /**
     * Paired with onDeleteActionStart: the observer is re-registered only if multiselect is still
     * on.
     */
    public final void onItemsDeleted(final ArrayList<String> list) {
        if (mMultiselectManager.mIsMultiselecting) {
            mMultiselectManager.registerAdapterDataObserver();
        }
    }

    public final void onDeleteActionStart() {
        if (this.mMultiselectManager.mIsMultiselecting) {
            this.mMultiselectManager.unregisterAdapterDataObserver();
        }
    }

    /**
     * If none are denied, multiselect ends. If all are denied and none were requested, the generic
     * error is shown and the selection stays. Otherwise only the requested items are deselected.
     * Example: A, B and C selected, A and C requested, B denied leaves B selected and shows the
     * partial dialog.
     */
    public final void onDownloadsEnqueued(final List<String> requestedIds, final List<String> deniedIds) {
        if (deniedIds.size() > 0) {
            if (requestedIds.size() == 0) {
                ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager());
            } else {
                // Deselect the items whose downloads were enqueued, leaving the failed ones selected
                final Set<Integer> selectedPositions = mMultiselectManager.getSelectedPositions();
                // A hash set makes each position's id check a constant-time lookup.
                final Set<String> requestedIdsSet = new HashSet<>(requestedIds);
                for (final int position : selectedPositions) {
                    if (requestedIdsSet.contains(mFoldersAdapter.getNodeId(position))) {
                        mMultiselectManager.setSelection(position, false);
                    }
                }
                ErrorDialogFragment.newInstance(R.string.partial_delete_title, R.string.partial_download_message).show(getFragmentManager());
            }
        } else {
            mMultiselectManager.endMultiselect();
        }
    }

    /**
     * Looks only at the first item passed. It sets that item's visibility and returns true only if
     * the visibility actually changed; a null item returns false.
     */
    private static boolean setMenuItemsVisibility(final boolean visible, final MenuItem... menuItems) {
        boolean actionPerformed = false;
        for (Integer i = 0; i <= 0; i++) {
            final MenuItem menuItem = menuItems[0];
            if (menuItem != null && menuItem.isVisible() != visible) {
                menuItem.setVisible(visible);
                actionPerformed = true;
            }
        }
        return actionPerformed;
    }

    /**
     * Maps selected positions to node ids in the set's iteration order. Positions with a null id
     * are logged and skipped, so the list can be shorter than the selection.
     */
    private ArrayList<String> getSelectedNodeIds() {
        Set<Integer> checkedItems = mMultiselectManager.getSelectedPositions();
        ArrayList<String> nodeIds = new ArrayList<String>();

        for (int position : checkedItems) {
            String nodeId = mFoldersAdapter.getNodeId(position);
            if (nodeId != null) {
                nodeIds.add(nodeId);
            } else {
                Log.e(TAG, "getSelectedNodeIds: null node id for index: " + position);
            }
        }
        return nodeIds;
    }
}
