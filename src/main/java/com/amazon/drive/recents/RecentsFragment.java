/*
 * Shows the user's available files in four modified-date sections: today, earlier this week, last
 * week and older. onCreate builds a CursorLoaderDataSource over the account's nodes URI and hands
 * it to a RecentsViewModel that is given this fragment as its DataListView; the show methods below
 * switch between list, loading and empty views. onCreateView builds the RecyclerView with a
 * SectionedAdapter wrapped by a FoldersRecyclerAdapter, wires multiselect, then issues the four
 * section queries. The other lifecycle callbacks forward to the swipe-refresh manager, tie the
 * toolbar to the attached activity and record launch and session-time metrics.
 */
package com.amazon.drive.recents;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.activity.MainActivity;
import com.amazon.drive.activity.PreviewActivity;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.NodeActionLookup;
import com.amazon.drive.fragment.AddFilesFragment;
import com.amazon.drive.fragment.DeleteItemFragment;
import com.amazon.drive.fragment.SystemDownloadDialogFragment;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.model.OverflowMenus;
import com.amazon.drive.multiselect.MultiSelectViewModel;
import com.amazon.drive.multiselect.MultiselectManager;
import com.amazon.drive.navigation.Navigator;
import com.amazon.drive.sections.Section;
import com.amazon.drive.sections.SectionedAdapter;
import com.amazon.drive.toolbar.ToolbarView;
import com.amazon.drive.toolbar.ToolbarViewModel;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.ui.FoldersAdapter;
import com.amazon.drive.ui.FoldersRecyclerAdapter;
import com.amazon.drive.ui.SwipeRefreshManager;
import com.amazon.drive.util.AndroidLogWrapper;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.ContextUtil;
import com.amazon.drive.view.SingleRefreshSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class RecentsFragment extends Fragment
        implements DeleteItemFragment.DeleteItemListener, SystemDownloadDialogFragment.Listener,
        DataListView, FoldersRecyclerAdapter.OnItemClickListener {
    private static final String METRICS_SOURCE_NAME = RecentsFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Holds the merged section rows; the FoldersRecyclerAdapter, the multiselect view model and
     * onItemClick all index into it by adapter position.
     */
    private SectionedAdapter resultsAdapter;
    private RecentsViewModel dataListViewModel;
    private View coldBootView;
    private View emptyView;
    private SwipeRefreshManager mSwipeRefreshManager;
    private AndroidLogWrapper logger;
    private Resources resources;
    private ContextUtil contextUtil;
    MultiselectManager multiSelectManager;
    private NodeActionLookup nodeActionLookup;
    private MultiSelectViewModel multiSelectViewModel;
    /**
     * Set only while attached to an activity that implements ToolbarView.
     */
    private ToolbarView toolbarView;
    private ToolbarViewModel toolbarViewModel;
    private RecentsMultiSelectView multiSelectView;

    public static RecentsFragment newInstance() {
        return new RecentsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context appContext = ApplicationScope.mContext;

        String mapAccountId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
        Uri nodeUri = ContentProviderUtil.getNodesUri(mapAccountId);
        BusinessMetricReporter businessMetricReporter = ApplicationScope.getBusinessMetricReporter();
        MetricsReporter metricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        resources = getResources();
        contextUtil = new ContextUtil();
        nodeActionLookup = ApplicationScope.getNodeActionLookup();

        logger = ApplicationScope.getLogger();
        Navigator navigator = new Navigator(ContextUtil.contextOf(this));
        // The loaders use the application context but this fragment's LoaderManager, so they
        // follow the fragment's lifecycle.
        CursorLoaderDataSource dataSource = new CursorLoaderDataSource(appContext, getLoaderManager(), nodeUri);

        multiSelectView = new RecentsMultiSelectView(getFragmentManager(), METRICS_SOURCE_NAME, metricsReporter,
                "RecentsView", this, this);

        // On a first attach, onAttach runs before onCreate, so toolbarView is normally already set
        // when the model is built here.
        toolbarViewModel = new ToolbarViewModel(toolbarView, resources.getString(R.string.recents_title));

        resultsAdapter = new SectionedAdapter(ContextUtil.contextOf(this));

        dataListViewModel = new RecentsViewModel(this, navigator, dataSource, businessMetricReporter, metricsReporter, getResources());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_recents, container, false);
        coldBootView = fragmentView.findViewById(R.id.recent_loading_view);
        emptyView = fragmentView.findViewById(R.id.recent_empty_view);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recent_recycler_view);

        ImageView emptyIcon = (ImageView) emptyView.findViewById(R.id.no_content_icon);
        emptyIcon.setImageDrawable(
                ContextCompat.getDrawable(ContextUtil.contextOf(this), R.drawable.empty_view_recents));

        final TextView emptyPrompt = (TextView) emptyView.findViewById(R.id.no_content_message);
        emptyPrompt.setText(R.string.recents_empty_string);

        View addFilesButton = emptyView.findViewById(R.id.add_files_button);
        addFilesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AddFilesFragment.newInstance(null, null).show(getFragmentManager(), null);
            }
        });
        SingleRefreshSwipeRefreshLayout singleRefreshSwipeRefreshLayout = (SingleRefreshSwipeRefreshLayout) fragmentView.findViewById(
                R.id.recents_swipe_refresh);

        mSwipeRefreshManager = new SwipeRefreshManager(getActivity().getApplicationContext(), getActivity().getFragmentManager(), singleRefreshSwipeRefreshLayout, recyclerView, null);

        // activity stays null when the host is not an AppCompatActivity, and MultiselectManager
        // receives that null.
        AppCompatActivity activity = null;
        Activity hostActivity = getActivity();
        if(hostActivity instanceof AppCompatActivity) {
            activity = (AppCompatActivity)hostActivity;
        }
        multiSelectManager = new MultiselectManager(activity, recyclerView, null);
        multiSelectViewModel = new MultiSelectViewModel(multiSelectManager, resources, resultsAdapter, multiSelectView, logger);

        // The wrapper is an inner class of MultiselectManager, so it is created through the
        // manager instance and assigned only after the view model exists, since that model itself
        // takes the manager.
        multiSelectManager.mListenerWrapper = multiSelectManager.new MultiselectListenerWrapper(multiSelectViewModel);
        recyclerView.setLayoutManager(new LinearLayoutManager(ContextUtil.contextOf(this), LinearLayoutManager.VERTICAL, false));

        // Only FILE rows are given an overflow menu in this list.
        OverflowMenus overflowMenus = new OverflowMenus.Builder()
                .withMenu(FoldersAdapter.ItemType.FILE, R.menu.menu_recents_file_list_item)
                .build();

        FoldersRecyclerAdapter adapter = new FoldersRecyclerAdapter(
                resultsAdapter,
                recyclerView,
                emptyView,
                this,
                overflowMenus,
                multiSelectManager,
                nodeActionLookup,
                getFragmentManager());

        recyclerView.setAdapter(adapter);

        // Recorded each time the view is created, not once per fragment.
        dataListViewModel.businessMetricReporter.recordEvent(RecentsViewModel.METRIC_SOURCE,
                BusinessMetric.RecentsLaunched);

        // Section boundaries: start of today, start of this week, start of last week
        Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Milliseconds since the epoch, kept as a string because selection arguments are bound as
        // strings.
        String startOfToday = String.valueOf(calendar.getTimeInMillis());
        // Moves to the first day of the locale's week within the current week, still at midnight;
        // for example, on a Wednesday with Sunday as the first day this is Sunday 00:00, three
        // days before startOfToday. On the first day itself it equals startOfToday, so the
        // earlier-this-week range is empty.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        String startOfThisWeek = String.valueOf(calendar.getTimeInMillis());
        // Seven calendar days earlier: the first day of the previous week at midnight.
        calendar.add(Calendar.DATE, -7);
        String startOfLastWeek = String.valueOf(calendar.getTimeInMillis());

        // The four selections form adjacent, non-overlapping ranges: after today's start; after
        // this week's start up to today's start; after last week's start up to this week's start;
        // and up to last week's start. Each file with an AVAILABLE status therefore falls into
        // exactly one section. The first argument and the Section ids run 0 to 3 in display order.
        dataListViewModel.query(0,
                dataListViewModel.createResultCallback(new Section<>(0L,
                        dataListViewModel.resources.getString(R.string.time_bucket_today), 0)),
                "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE') AND kind =  'FILE' AND modified_date > ?",
                new String[]{startOfToday});
        dataListViewModel.query(1,
                dataListViewModel.createResultCallback(new Section<>(1L,
                        dataListViewModel.resources.getString(R.string.time_bucket_earlier_this_week), 1)),
                "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE') AND kind =  'FILE' AND modified_date > ? AND modified_date <= ?",
                new String[]{startOfThisWeek, startOfToday});
        dataListViewModel.query(2,
                dataListViewModel.createResultCallback(new Section<>(2L,
                        dataListViewModel.resources.getString(R.string.time_bucket_last_week), 2)),
                "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE') AND kind =  'FILE' AND modified_date > ? AND modified_date <= ?",
                new String[]{startOfLastWeek, startOfThisWeek});
        dataListViewModel.query(3,
                dataListViewModel.createResultCallback(new Section<>(3L,
                        dataListViewModel.resources.getString(R.string.time_bucket_older), 3)),
                "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE') AND kind =  'FILE' AND modified_date <= ?",
                new String[]{startOfLastWeek});

        // Applies the title and up-button state held by the model built in onCreate.
        toolbarViewModel.toolbarView.setTitle(toolbarViewModel.title);
        toolbarViewModel.toolbarView.enableUpButton(toolbarViewModel.isUpButtonEnabled);

        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement ToolbarView leaves toolbarView unchanged.
        if (activity instanceof ToolbarView) {
            this.toolbarView = (ToolbarView)activity;
            // The model is still null on the first attach because onCreate has not run; on a later
            // attach it is pointed at the new activity.
            if (toolbarViewModel != null) {
                toolbarViewModel.toolbarView = toolbarView;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears both references so the detached activity is no longer held.
        toolbarView = null;
        if (toolbarViewModel != null) {
            toolbarViewModel.toolbarView = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Session time runs from onStart to onStop; for example, starting at 10000 ms and stopping
        // at 70000 ms records 60000 ms.
        dataListViewModel.sessionStartTime = System.currentTimeMillis();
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
    public void onStop() {
        super.onStop();
        dataListViewModel.businessMetricReporter.recordTimer(RecentsViewModel.METRIC_SOURCE,
                BusinessMetric.RecentsSessionTime, System.currentTimeMillis() - dataListViewModel.sessionStartTime);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSwipeRefreshManager.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 is handled; other results are ignored.
        switch(requestCode) {
            case 1000:
                // Done before the result code is checked, so a multiselect in progress gets its
                // adapter observer back even when the result is not OK.
                if(multiSelectManager.mIsMultiselecting) {
                    multiSelectManager.registerAdapterDataObserver();
                }
                if(resultCode == Activity.RESULT_OK) {
                    List<String> failedTargets = data.getStringArrayListExtra("RESULT_ERROR_TARGET_NODE_IDS");
                    List<String> successTargets = data.getStringArrayListExtra("RESULT_SUCCESS_TARGET_NODE_IDS");
                    // All failed shows a generic error, and some failed shows the partial-failure
                    // dialog with the selection kept. None failed ends multiselect; for example, 2
                    // failed and 3 succeeded shows the partial dialog. Empty lists on both sides
                    // count as none failed.
                    if(failedTargets.size() > 0 && successTargets.size() == 0) {
                        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newGenericErrorInstance();
                        errorDialogFragment.show(getActivity().getFragmentManager());
                    } else if(failedTargets.size() > 0) {
                        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(R.string.move_result_partial_failure_title, R.string.move_result_partial_failure);
                        errorDialogFragment.show(getFragmentManager());
                    } else if(failedTargets.size() == 0 && multiSelectManager.mIsMultiselecting) {
                        multiSelectManager.endMultiselect();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onItemClick(int position) {

        // Items that are not Cursors are ignored; only cursor rows record metrics and open
        // anything.
        Object item = resultsAdapter.getItem(position);
        if (item instanceof Cursor) {
            long modifiedDate = FoldersAdapter.getDateModified(resultsAdapter.getCursor(position));
            FoldersAdapter.ItemType itemType = resultsAdapter.getItemType(position);
            String nodeId = resultsAdapter.getNodeId(position);
            String nodeName = resultsAdapter.getNodeName(position);
            String nodeExtension = resultsAdapter.getNodeExt(position);
            // Records the tapped position and the file's modified date before navigating.
            dataListViewModel.businessMetricReporter.recordCounter(RecentsViewModel.METRIC_SOURCE,
                    BusinessMetric.RecentsFileSelectedIndex, position);
            dataListViewModel.businessMetricReporter.recordCounterEvent(RecentsViewModel.METRIC_SOURCE,
                    BusinessMetric.RecentsFileSelectedModifiedDate, modifiedDate, null);
            switch (itemType) {
                case FOLDER: {
                    // Folders open in MainActivity at that node and files open in
                    // PreviewActivity's recents intent; any other item type does nothing.
                    Context context = dataListViewModel.navigator.contextWeakReference.get();
                    context.startActivity(MainActivity.newIntent(context, nodeId, nodeName));
                    break;
                }
                case FILE: {
                    Context context = dataListViewModel.navigator.contextWeakReference.get();
                    context.startActivity(PreviewActivity.newRecentsIntent(context, nodeId, nodeExtension));
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public final void showList(Object data) {
        // The raw DataListView type accepts any Object here, but the data must be a List.
        final List list = (List) data;

        // Each show method makes exactly one of the three views visible.
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        coldBootView.setVisibility(View.GONE);

        resultsAdapter.setData(list);
    }

    @Override
    public final void showColdBootView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        coldBootView.setVisibility(View.VISIBLE);

        // Clears the adapter so earlier rows are not kept behind the loading or empty view.
        resultsAdapter.setData(null);
    }

    @Override
    public final void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        coldBootView.setVisibility(View.GONE);

        resultsAdapter.setData(null);
    }

    @Override
    public final void onDownloadsEnqueued(List<String> successNodeIds, List<String> failedNodeIds) {
        // With no failures, multiselect ends. With failures and some successes, the succeeded
        // items are deselected and a partial dialog is shown; for example, 3 succeeded and 1
        // failed leaves 1 selected. When every item failed, a generic error is shown.
        if (failedNodeIds.size() <= 0) {
            multiSelectViewModel.multiSelectManager.endMultiselect();
        } else {
            FragmentManager fm = getFragmentManager();
            if (successNodeIds.size() != 0) {
                // Deselect the items whose downloads were enqueued, leaving only the failed ones selected
                Set<Integer> selectedPositions = multiSelectViewModel.multiSelectManager.getSelectedPositions();
                Set<String> succeededIds = new HashSet<>(successNodeIds);
                for (Integer selectedPosition : selectedPositions) {
                    int position = selectedPosition;
                    if (succeededIds.contains(multiSelectViewModel.foldersAdapter.getNodeId(position))) {
                        multiSelectViewModel.multiSelectManager.setSelection(position, false);
                    }
                }
                ErrorDialogFragment partialErrorFragment = ErrorDialogFragment.newInstance(
                        R.string.partial_delete_title, R.string.partial_download_message);
                partialErrorFragment.show(fm);
            } else {
                ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newGenericErrorInstance();
                errorDialogFragment.show(fm);
            }
        }
    }

    @Override
    public final void onItemsDeleted(ArrayList<String> succeededIds) {
        // Restores the adapter observer that onDeleteActionStart unregistered for a multiselect in
        // progress.
        if (multiSelectManager.mIsMultiselecting) {
            multiSelectManager.registerAdapterDataObserver();
        }
    }

    @Override
    public final void onDeleteActionStart() {
        // Unregisters the adapter observer while multiselecting, and onItemsDeleted registers it
        // again.
        if (multiSelectManager.mIsMultiselecting) {
            multiSelectManager.unregisterAdapterDataObserver();
        }
    }
}
