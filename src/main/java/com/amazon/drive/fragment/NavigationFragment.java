/*
 * Lists the child nodes of one parent folder and decides which rows are enabled for selection.
 * onCreate starts two cursor loaders: one for the children, fed to FoldersAdapter and the
 * cold-boot spinner, and one for the parent row, whose access rule id and protected flag are
 * passed to the activity. The arguments carry the parent id and name and, depending on the factory
 * used, either a set of disabled node ids or a MIME filter plus a user action. onAttach turns
 * these into fields, which isNodeEnabled checks for each row. Clicks go to the host activity,
 * which must implement NavigationFragmentCallbackListener.
 */
package com.amazon.drive.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.CloudDriveServiceClientManager;
import com.amazon.drive.cds.SyncManager;
import com.amazon.drive.model.UserAction;
import com.amazon.drive.service.ColdBootSpinnerController;
import com.amazon.drive.ui.FoldersAdapter;
import com.amazon.drive.ui.FoldersRecyclerAdapter;
import com.amazon.drive.ui.SwipeRefreshManager;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.ContextUtil;
import com.amazon.drive.view.SingleRefreshSwipeRefreshLayout;
import com.amazon.mixtape.provider.CloudNodesContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Fragment which lists the child nodes of a parent folder.
 */
public class NavigationFragment extends Fragment implements
        LoaderManager.LoaderCallbacks,
        FoldersAdapter.EnabledNodeFilter,
        FoldersRecyclerAdapter.OnItemClickListener {

    private static final String TAG = NavigationFragment.class.toString();

    private final static String PARENT_ID_KEY = "parent_id";
    private final static String PARENT_NAME_KEY = "parent_name";
    private final static String DISABLED_NODES_KEY = "disabled_nodes";
    private final static String MIME_TYPE_FILTER_KEY = "mime_type_filter";
    private final static String PERFORMS_USER_ACTION_KEY = "performs_user_action";
    public String mParentNodeId;
    private String mParentRuleId;
    private boolean mParentIsProtectedFolder;
    public String mParentName;
    /**
     * Id of the parent-row loader; any other loader id is treated as the child list.
     */
    private int parentNodeLoader;
    private FoldersAdapter mFoldersAdapter;
    private ColdBootSpinnerController mColdBootSpinnerController;
    private SwipeRefreshManager mSwipeRefreshManager;
    private NavigationFragmentCallbackListener mListener;
    private Set<String> mDisabledNodeIds;
    private Pattern mMIMETypeFilter;
    private UserAction mPerformsUserAction;

    private ContextUtil contextUtil;

    public interface NavigationFragmentCallbackListener {
        void onFolderNavigation(String nodeId, String parentName);
        void onFileNavigation(String nodeId);
        void onNavigationFragmentReloaded(NavigationFragment parentFragment);
        void onParentFolderLoad(String parentRuleId, boolean isProtectedFolder);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        if (loader.getId() == parentNodeLoader) {
            // With no matching parent row, the parent fields keep their old values and the
            // activity is not told anything.
            if (cursor.moveToFirst()) {
                mParentRuleId = cursor.getString(cursor.getColumnIndex(
                        "access_rule_id"));
                // Any nonzero column value counts as protected.
                mParentIsProtectedFolder =
                        (cursor.getInt(
                            cursor.getColumnIndex("is_protected_folder")) == 0 ? false : true);
                mListener.onParentFolderLoad(mParentRuleId,
                                             mParentIsProtectedFolder);
            }

        } else {
            mFoldersAdapter.swapCursor(cursor);

            // The spinner controller is told whether the folder has no children.
            mColdBootSpinnerController.onLoadFinished(cursor.getCount() == 0);
        }
    }

    public static NavigationFragment newInstance(final String parentNodeId,
                                                 final String parentNodeName) {
        // No MIME filter and no user action: onAttach then uses the "$^" pattern, which matches no
        // non-empty MIME type, so every file row is disabled and only folders can be chosen.
        return newInstance (parentNodeId, parentNodeName, null, null);
    }

    public static NavigationFragment newInstance(final String parentNodeId,
                                                 final String parentNodeName,
                                                 final ArrayList<String> mDisabledNodes) {
        new StringBuilder("#newInstance ").append(" parentNodeId: ")
                     .append(parentNodeId).append("parentNodeName:").append(parentNodeName);
        final NavigationFragment fragment = new NavigationFragment();
        final Bundle arguments = new Bundle();
        arguments.putString(PARENT_ID_KEY, parentNodeId);
        arguments.putString(PARENT_NAME_KEY, parentNodeName);
        // A null list is allowed; onAttach then uses an empty set.
        arguments.putStringArrayList(DISABLED_NODES_KEY, mDisabledNodes);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static NavigationFragment newInstance(final String parentNodeId,
                                                 final String parentNodeName,
                                                 final String mimeTypeFilter,
                                                 final UserAction performsUserAction) {
        new StringBuilder("#newInstance ").append(" parentNodeId: ")
                 .append(parentNodeId).append("parentNodeName:").append(parentNodeName);
        final NavigationFragment fragment = new NavigationFragment();
        final Bundle arguments = new Bundle();
        arguments.putString(PARENT_ID_KEY, parentNodeId);
        arguments.putString(PARENT_NAME_KEY, parentNodeName);
        arguments.putString(MIME_TYPE_FILTER_KEY, mimeTypeFilter);
        // The enum is stored by name and restored with UserAction.valueOf in onAttach.
        arguments.putString(PERFORMS_USER_ACTION_KEY, performsUserAction == null ? null : performsUserAction.name());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails at attach time if the activity does not implement the callback interface.
        mListener = (NavigationFragmentCallbackListener) activity;
        mParentNodeId = getArguments().getString(PARENT_ID_KEY);
        mParentName = getArguments().getString(PARENT_NAME_KEY);
        final ArrayList<String> disabledList =
                getArguments().getStringArrayList(DISABLED_NODES_KEY);
        // Copied into a set so that the per-row lookup in isNodeEnabled does not scan a list.
        mDisabledNodeIds = (disabledList != null) ? new HashSet<String>(disabledList) : Collections.<String>emptySet();
        final String mimeTypeFilter =
                getArguments().getString(MIME_TYPE_FILTER_KEY, "$^").toLowerCase().replace("*", ".*");
        mMIMETypeFilter = Pattern.compile(mimeTypeFilter);
        final String performsUserAction = getArguments().getString(PERFORMS_USER_ACTION_KEY);

        if (performsUserAction != null) {
            mPerformsUserAction = UserAction.valueOf(performsUserAction);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contextUtil = new ContextUtil();
        mFoldersAdapter = new FoldersAdapter(getActivity(), this);
        final Bundle args = new Bundle();
        // mParentNodeId was set in onAttach, which runs before onCreate.
        args.putString(PARENT_ID_KEY, mParentNodeId);
        final int childLoader = ContentProviderUtil.getUniqueLoaderId();
        // Must be assigned before the initLoader calls, because onCreateLoader compares the id
        // with this field to pick which loader to build.
        parentNodeLoader = ContentProviderUtil.getUniqueLoaderId();
        getLoaderManager().initLoader(childLoader, args, this);
        getLoaderManager().initLoader(parentNodeLoader, args, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.navigation_fragment,
                                         container, false);

        SingleRefreshSwipeRefreshLayout swipeToRefresh =
                (SingleRefreshSwipeRefreshLayout) rootView.findViewById(R.id.navigation_swipe_to_refresh);
        final View emptyView = rootView.findViewById(android.R.id.empty);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.navigation_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        FoldersRecyclerAdapter recyclerAdapter = new FoldersRecyclerAdapter(
            mFoldersAdapter, recyclerView, emptyView, this, null, null,
            ApplicationScope.getNodeActionLookup(), getFragmentManager());

        recyclerView.setAdapter(recyclerAdapter);
        // Bound to this parent id; its pause, resume and view teardown are forwarded from the
        // lifecycle methods below.
        mSwipeRefreshManager =
                new SwipeRefreshManager(getActivity().getApplicationContext(),
                        getActivity().getFragmentManager(),  swipeToRefresh,
                        recyclerView, mParentNodeId);

        mColdBootSpinnerController = new ColdBootSpinnerController();
        mColdBootSpinnerController.onCreateView(getActivity().getApplicationContext(),
                getActivity().getFragmentManager(),
                rootView.findViewById(R.id.cold_boot_list_blocker),
                mParentNodeId);
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every activity creation, including after recreation, so the activity can learn
        // the current fragment instance.
        mListener.onNavigationFragmentReloaded(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A metadata sync is started each time the fragment becomes visible.
        SyncManager.startMetadataSync(getActivity().getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        mSwipeRefreshManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mSwipeRefreshManager.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSwipeRefreshManager.onDestroyView();
        mColdBootSpinnerController.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public final void onItemClick(final int position) {
        // Item types other than FOLDER and FILE are ignored on click.
        switch (mFoldersAdapter.getItemType(position)) {
            case FOLDER:
                mListener.onFolderNavigation(mFoldersAdapter.getNodeId(position), mFoldersAdapter.getNodeName(position));
                break;
            case FILE:
                mListener.onFileNavigation(mFoldersAdapter.getNodeId(position));
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        new StringBuilder("#onCreateLoader bundle: ")
                .append(bundle != null ? bundle.toString() : "");

        // Both loaders are started in onCreate with a bundle holding the parent id, so a null
        // bundle is treated as an error.
        if (bundle == null) {
            throw new IllegalStateException("FoldersFragment#onCreateLoader called with null bundle. "
                    + "ParentNodeId required.");
        }
        final Context context;
        // Fragment.getContext exists only from API 23; older releases use the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context = getContext();
        } else {
            context = getActivity();
        }
        final String parentId = bundle.getString(PARENT_ID_KEY);
        // The parent query selects the root row ("is_root = 1") when the id is null or empty,
        // otherwise the row with that node_id; e.g. an empty id yields a null selection argument
        // array. The child loader lists children newest first by modified date.
        return id == parentNodeLoader ? new CursorLoader(
                context, CloudNodesContract.Nodes.getContentUri(
                        CloudDriveServiceClientManager.getCloudNodesProviderAuthority(ContextUtil.contextOf(this)),
                        ApplicationScope.getIdentityManager().getMAPAccountSharedPref()),
                        new String[] {"access_rule_id",
                                      "is_protected_folder"},
                        TextUtils.isEmpty(parentId) ? "is_root = 1" : "node_id = ?",
                        TextUtils.isEmpty(parentId) ? null : new String[] { parentId }, null) :

                ContentProviderUtil.createChildNodesLoader(context, parentId,
                        "modified_date DESC");
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Resetting the parent loader also clears the parent fields, while the adapter cursor is
        // cleared for either loader.
        if (loader.getId() == parentNodeLoader) {
            mParentRuleId = null;
            mParentIsProtectedFolder = false;
        }
        mFoldersAdapter.swapCursor(null);
    }

    @Override
    public final boolean isNodeEnabled(final String type,
                                       final String nodeId,
                                       final String extension,
                                       final String accessRuleId,
                                       final boolean isProtectedFolder) {
        // Explicitly disabled ids lose before any other test, folders included.
        if (mDisabledNodeIds.contains(nodeId)) {
            return false;
        }
        // Every non-file type, such as a folder, stays enabled here.
        if (!"FILE".equals(type)) {
            return true;
        }
        if (extension == null && !mMIMETypeFilter.pattern().equals(".*/.*")) {
            return false;
        }
        final boolean doFiltering = !mMIMETypeFilter.pattern().equals(".*/.*");
        if (extension != null) {
            // The extension is lowercased before lookup: "JPG" gives "image/jpeg", which matches
            // "image/.*". An unknown extension gives null and is rejected whenever filtering is
            // on.
            final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            if (doFiltering && (mime == null || !mMIMETypeFilter.matcher(mime).matches())) {
                return false;
            }
        }

        // A node passing the filters can still be disabled if its access rule or protected folder
        // forbids the requested action.
        if (mPerformsUserAction != null) {
            return !(ApplicationScope.getNodeActionLookup().disallowedUserActionsForNode(accessRuleId, isProtectedFolder).contains(mPerformsUserAction));
        }

        return true;
    }
}
