/*
 * Shows a list of the device's media files in four time-bucket sections and lets the user select
 * items, with a bottom folder-select bar that appears while anything is selected. onCreate builds
 * one MediaStore query per bucket from epoch-second cutoffs and joins the queries into one
 * concatenated, sectioned fulfillment center. It also wires view models to two multi-selectors.
 * onCreateView binds the list, then either fetches at once or asks for the storage permission,
 * whose answer arrives in onRequestPermissionsResult. Selection changes flow from the item
 * multi-selector to the toolbar title and to the bar, which is added or removed by fragment
 * transaction. The selections and the bar's visibility survive recreation through the saved-state
 * bundle.
 */
package com.amazon.drive.picker.external;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.fulfillmentCenter.ConcatFulfillmentCenter;
import com.amazon.drive.fulfillmentCenter.FulfillmentCenter;
import com.amazon.drive.fulfillmentCenter.SectionedFulfillmentCenter;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricTimer;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.model.Query;
import com.amazon.drive.model.SingleTextSection;
import com.amazon.drive.multiselect.MultiSelector;
import com.amazon.drive.sections.Section;
import com.amazon.drive.ui.FolderSelectBarFragment;
import com.amazon.drive.util.ContextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class LocalMediaPickerActivityFragment extends Fragment {

  /**
   * Passed to requestPermissions so that onRequestPermissionsResult can match the
   * storage-permission answer to this request and ignore other request codes.
   */
  private static final int EXTERNAL_STORAGE_REQUEST_CODE = 324;
  /**
   * Computed once, when the class is initialised, from ApplicationScope.mContext, so that context
   * must already be set when this class is first used; it is the bottom padding the list gets
   * while the folder-select bar is shown.
   */
  private static final int FOLDER_SELECT_BAR_HEIGHT_IN_PX = (int) ApplicationScope.mContext.getResources().getDimension(R.dimen.folder_select_bar_height);
  private BottomFolderSelectBarViewModel<LocalMediaItem> bottomFolderSelectBarViewModel;
  private ToolbarTextMultiSelectorSizeListener toolbarTextListener;
  private SelectBarShowMultiSelectorSizeListener selectBarShowListener;
  private LocalMediaPickerToolbarViewModel<LocalMediaItem> localMediaPickerToolbarViewModel;
  private LocalMediaPickerViewModelFulfillmentCenterEmptyListener emptyViewVisibilityListener;
  private LocalMediaPickerViewModel localMediaPickerViewModel;
  private FulfillmentCenter fulfillmentCenter;
  /**
   * Started when fetching begins and stopped from LocalMediaPickerViewModel's change listener, so
   * it measures the initial load of the list.
   */
  private MetricTimer fulfillmentCenterInitialLoadTimer;
  private MultiSelector<SingleTextSection> sectionMultiSelector;
  private TextView emptyView;
  private RecyclerView recyclerView;
  private MultiSelector<LocalMediaItem> localMediaItemMultiSelector;
  private FolderSelectBarFragment folderSelectBarFragment;
  /**
   * Saved in the bundle so that a recreated view can reapply the list padding without waiting for
   * a selection change.
   */
  private boolean isFolderSelectBarShown;

  public LocalMediaPickerActivityFragment() {
  }

  /**
   * The arguments carry the parent node id and name that onCreate hands to a new
   * FolderSelectBarFragment; onCreate reads getArguments() without a null check, so the fragment
   * must be built through this method.
   */
  public static LocalMediaPickerActivityFragment newInstance(String parentNodeId, String parentNodeName) {
    Bundle bundle = new Bundle();
    bundle.putString("parent_node_id", parentNodeId);
    bundle.putString("parent_node_name", parentNodeName);
    LocalMediaPickerActivityFragment fragment = new LocalMediaPickerActivityFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    new ContextUtil();
    // From API 23 on, the fragment's own context is used, and below that the hosting activity;
    // either one supplies the application context and the layout manager's context.
    Context context = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getContext() : getActivity();
    Context applicationContext = context.getApplicationContext();
    LoaderManager loaderManager = getLoaderManager();
    Bundle arguments = getArguments();
    String parentNodeId = arguments.getString("parent_node_id");
    String parentNodeName = arguments.getString("parent_node_name");
    Resources resources = getResources();
    // All four buckets read the external MediaStore files table with this same projection and
    // differ only in query id, WHERE clause and cutoff arguments.
    Uri baseUri = MediaStore.Files.getContentUri("external");
    String[] projection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            "orientation"};
    // Midnight today, then the first day of this week, then one week before that (epoch seconds)
    Calendar startOfTheStartOfDay = new GregorianCalendar(TimeZone.getDefault());
    // The three Calendar variables name one object, so each set or add changes the same instance;
    // each epoch-seconds string must be captured before the next change, and reordering these
    // steps would shift the bucket boundaries.
    startOfTheStartOfDay.set(11, 0);
    startOfTheStartOfDay.set(12, 0);
    startOfTheStartOfDay.set(13, 0);
    // Milliseconds are divided by 1000 to match the seconds that MediaStore stores in
    // date_modified; for example, 90,500 ms becomes "90".
    String startOfTheStartOfDayEpochSeconds = String.valueOf(startOfTheStartOfDay.getTimeInMillis() / 1000L);
    Calendar startOfThisWeek = startOfTheStartOfDay;
    startOfThisWeek.set(7, startOfThisWeek.getFirstDayOfWeek());
    String startOfThisWeekEpochSeconds = String.valueOf(startOfThisWeek.getTimeInMillis() / 1000L);
    Calendar startOfLastWeek = startOfThisWeek;
    startOfLastWeek.add(5, -7);
    String startOfLastWeekEpochSeconds = String.valueOf(startOfLastWeek.getTimeInMillis() / 1000L);
    // The buckets use half-open ranges, with the lower cutoff exclusive and the upper one
    // inclusive, so a file whose timestamp equals a cutoff falls into exactly one bucket; whenever
    // two adjacent cutoffs are equal, the bucket between them matches nothing.
    LocalMediaFulfillmentCenter fc1 =
            new LocalMediaFulfillmentCenter(applicationContext, loaderManager,
                    new Query(
                            0,
                            baseUri,
                            projection,
                            "media_type IN (1, 3) AND date_modified > ?",
                            new String[]{startOfTheStartOfDayEpochSeconds},
                            "date_modified DESC",
                            Query.NO_LIMIT
                    )
            );

    // Add or rearrange buckets here =)
    fulfillmentCenter =
            new ConcatFulfillmentCenter(
                    new SectionedFulfillmentCenter<>(
                            new Section<>(
                                    0L,
                                    resources.getString(R.string.time_bucket_today),
                                    0,
                                    fc1
                            )
                    ),
                    new SectionedFulfillmentCenter<>(
                            new Section<>(
                                    1L,
                                    resources.getString(R.string.time_bucket_earlier_this_week),
                                    1,
                                    new LocalMediaFulfillmentCenter(applicationContext, loaderManager,
                                            new Query(1, baseUri, projection, "media_type IN (1, 3) AND date_modified > ? AND date_modified <= ?",
                                                    new String[]{startOfThisWeekEpochSeconds, startOfTheStartOfDayEpochSeconds},
                                                    "date_modified DESC",
                                                    Query.NO_LIMIT
                                            )
                                    )
                            )
                    ),
                    new SectionedFulfillmentCenter<>(
                            new Section<>(
                                    2L,
                                    resources.getString(R.string.time_bucket_last_week),
                                    2,
                                    new LocalMediaFulfillmentCenter(applicationContext, loaderManager,
                                            new Query(
                                                    2,
                                                    baseUri,
                                                    projection,
                                                    "media_type IN (1, 3) AND date_modified > ? AND date_modified <= ?",
                                                    new String[]{startOfLastWeekEpochSeconds, startOfThisWeekEpochSeconds},
                                                    "date_modified DESC",
                                                    Query.NO_LIMIT
                                            )
                                    )
                            )
                    ),
                    new SectionedFulfillmentCenter<>(
                            new Section<>(
                                    3L,
                                    resources.getString(R.string.time_bucket_older),
                                    3,
                                    new LocalMediaFulfillmentCenter(applicationContext, loaderManager,
                                            new Query(
                                                    3,
                                                    baseUri,
                                                    projection,
                                                    "media_type IN (1, 3) AND date_modified <= ?",
                                                    new String[]{startOfLastWeekEpochSeconds},
                                                    "date_modified DESC",
                                                    Query.NO_LIMIT
                                            )
                                    )
                            )
                    )
            );
    // Restores the selectors and the bar flag under the same keys that onSaveInstanceState writes;
    // on a fresh start the selection is empty and the bar is hidden.
    if (savedInstanceState != null) {
      localMediaItemMultiSelector = (MultiSelector<LocalMediaItem>) savedInstanceState.getParcelable("local_media_item_multi_selector");
      sectionMultiSelector = (MultiSelector<SingleTextSection>) savedInstanceState.getParcelable("section_multi_selector");
      isFolderSelectBarShown = savedInstanceState.getBoolean("is_folder_select_bar_shown");
    } else {
      localMediaItemMultiSelector = new MultiSelector<>();
      sectionMultiSelector = new MultiSelector<>();
      isFolderSelectBarShown = false;
    }

    // After recreation, the fragment manager may still hold the bar under the tag used by
    // SelectBarShowMultiSelectorSizeListener. It is reused and given a copy of the restored
    // selection; otherwise a new bar is built from the arguments.
    folderSelectBarFragment = (FolderSelectBarFragment) getFragmentManager().findFragmentByTag("FolderSelectBarFragment");
    if (folderSelectBarFragment != null) {
      folderSelectBarFragment.mSelectedItems = new ArrayList<>(localMediaItemMultiSelector.selectedItems);
    } else {
      folderSelectBarFragment = FolderSelectBarFragment.newInstance(parentNodeId, parentNodeName);
    }
    // The toolbar and bottom-bar view models both observe localMediaItemMultiSelector, so a single
    // selection change updates both the title and the bar.
    localMediaPickerToolbarViewModel = new LocalMediaPickerToolbarViewModel<>(localMediaItemMultiSelector, resources);
    MetricsReporter metricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
    BusinessMetricReporter sBusinessMetricReporter = ApplicationScope.getBusinessMetricReporter();
    fulfillmentCenterInitialLoadTimer = new MetricTimer();
    fulfillmentCenterInitialLoadTimer.mMetric = Metric.LOCAL_MEDIA_PICKER_COMPLETE;
    // This view model owns the adapter and layout manager that onCreateView attaches, and its
    // change listener stops fulfillmentCenterInitialLoadTimer and reports under the
    // "AddPhotosAndVideos" tag.
    localMediaPickerViewModel = new LocalMediaPickerViewModel(fulfillmentCenter, new LocalMediaAdapter(resources, fulfillmentCenter, localMediaItemMultiSelector, sectionMultiSelector, sBusinessMetricReporter),
            new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false), getResources(), "AddPhotosAndVideos", metricsReporter, sBusinessMetricReporter, fulfillmentCenterInitialLoadTimer);
    bottomFolderSelectBarViewModel = new BottomFolderSelectBarViewModel<>(localMediaItemMultiSelector);
    toolbarTextListener = new ToolbarTextMultiSelectorSizeListener();
    selectBarShowListener = new SelectBarShowMultiSelectorSizeListener();
    // These listeners are added here and removed in onDestroy, so they follow the fragment's
    // lifetime rather than its view's.
    localMediaPickerToolbarViewModel.listeners.add(toolbarTextListener);
    bottomFolderSelectBarViewModel.listeners.add(selectBarShowListener);
    emptyViewVisibilityListener = new LocalMediaPickerViewModelFulfillmentCenterEmptyListener();
    localMediaPickerViewModel.listeners.add(emptyViewVisibilityListener);
    localMediaItemMultiSelector.start();
    sectionMultiSelector.start();
    setHasOptionsMenu(true);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_local_media_picker, container, false);
    emptyView = (TextView) view.findViewById(R.id.empty_view);
    recyclerView = (RecyclerView) view.findViewById(R.id.recent_recycler_view);
    // The empty text and the list are shown one at a time, based on the fulfillment center's
    // current size; later changes reach them through emptyViewVisibilityListener.
    emptyView.setVisibility(localMediaPickerViewModel.isFulfillmentCenterEmpty() ? View.VISIBLE : View.GONE);
    emptyView.setText(localMediaPickerViewModel.resources.getString(R.string.picker_external_empty_view));
    recyclerView.setVisibility(!localMediaPickerViewModel.isFulfillmentCenterEmpty() ? View.VISIBLE : View.GONE);
    recyclerView.setLayoutManager(localMediaPickerViewModel.layoutManager);
    recyclerView.setAdapter(localMediaPickerViewModel.adapter);
    // The size listener adds the padding only when a selection change fires, so a recreated view
    // must reapply it here.
    if (isFolderSelectBarShown) {
      addPaddingToRecyclerView();
    }
    Activity activity = getActivity();
    // With permission granted, loading starts immediately. When a rationale is due, the dialog
    // shows first and its button requests the permission. The result arrives in
    // onRequestPermissionsResult.
    if(ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED) {
      fulfillmentCenter.fetch();
      fulfillmentCenterInitialLoadTimer.startTimer(SystemClock.elapsedRealtime());
    } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
      // Nothing is requested until OK is tapped; if the dialog is dismissed, no fetch happens and
      // the list stays unloaded.
      new AlertDialog.Builder(getActivity())
          .setMessage(getString(R.string.external_storage_permission_request))
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQUEST_CODE);
            }
          })
          .show();
    } else {
      requestPermissions(
          new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
          EXTERNAL_STORAGE_REQUEST_CODE
      );
    }
    return view;
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The title needs the host AppCompatActivity's action bar, so it is first set here, once the
    // activity exists; after that, ToolbarTextMultiSelectorSizeListener keeps it current.
    setToolbarText(localMediaPickerToolbarViewModel.getText());
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // Detaches this fragment's listeners so the view models stop calling into a destroyed
    // fragment; the close calls then detach both view models from the item multi-selector.
    localMediaPickerToolbarViewModel.listeners.remove(toolbarTextListener);
    bottomFolderSelectBarViewModel.listeners.remove(selectBarShowListener);
    localMediaPickerViewModel.listeners.remove(emptyViewVisibilityListener);
    localMediaPickerToolbarViewModel.close();
    bottomFolderSelectBarViewModel.close();
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys must match those read in onCreate.
    outState.putParcelable("local_media_item_multi_selector", localMediaItemMultiSelector);
    outState.putParcelable("section_multi_selector", sectionMultiSelector);
    outState.putBoolean("is_folder_select_bar_shown", isFolderSelectBarShown);
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the first result is checked, since only one permission is requested; a denial or an
    // empty result (a cancelled request) does nothing, so the list stays unloaded.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      switch (requestCode) {
        case EXTERNAL_STORAGE_REQUEST_CODE:
          startLocalMediaFulfillmentCenterLoader();
          break;
        default:
      }
    }
  }

  private void startLocalMediaFulfillmentCenterLoader() {
    // Starts the load timer, then fetches every bucket; reached only after the permission is
    // granted.
    fulfillmentCenterInitialLoadTimer.startTimer(SystemClock.elapsedRealtime());
    fulfillmentCenter.fetch();
  }

  /**
   * Does nothing if the host is not an AppCompatActivity or has no support action bar.
   */
  private void setToolbarText(String text) {
    Activity thisActivity = getActivity();
    if (thisActivity instanceof AppCompatActivity) {
      ActionBar supportActionBar = ((AppCompatActivity) thisActivity).getDelegate().getSupportActionBar();
      if (supportActionBar != null) {
        supportActionBar.setTitle(text);
      }
    }
  }

  private void addPaddingToRecyclerView() {
    // Adds bottom padding equal to the bar's height so the last rows can scroll clear of the bar.
    recyclerView.setPaddingRelative(0, 0, 0, FOLDER_SELECT_BAR_HEIGHT_IN_PX);
  }

  /**
   * Adds the folder-select bar while at least one item is selected and removes it when none are,
   * fading in both directions.
   */
  private final class SelectBarShowMultiSelectorSizeListener
          implements BottomFolderSelectBarViewModel.MultiSelectorSizeListener {

    private SelectBarShowMultiSelectorSizeListener() {
    }

    @Override
    public final void onChanged() {
      // bottomFolderSelectBarViewModel was built on localMediaItemMultiSelector, so this is the
      // same selection count.
      boolean shown = bottomFolderSelectBarViewModel.multiSelector.selectedItems.size() > 0;
      FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
      transaction.setCustomAnimations(
              R.anim.fade_in,
              R.anim.fade_out,
              R.anim.fade_in,
              R.anim.fade_out
      );
      if (shown) {
        // The bar gets a fresh copy of the selection on each change, and the tag lets onCreate
        // find the bar after recreation.
        folderSelectBarFragment.mSelectedItems = new ArrayList<>(localMediaItemMultiSelector.selectedItems);
        transaction.replace(R.id.folder_select_bar_holder, folderSelectBarFragment, "FolderSelectBarFragment");
        isFolderSelectBarShown = true;
        addPaddingToRecyclerView();
      } else {
        transaction.remove(folderSelectBarFragment);
        isFolderSelectBarShown = false;
        // Removing the padding lets the list use its full height again.
        recyclerView.setPaddingRelative(0, 0, 0, 0);
      }
      transaction.commit();
    }
  }

  private final class ToolbarTextMultiSelectorSizeListener
          implements LocalMediaPickerToolbarViewModel.MultiSelectorSizeListener {

    private ToolbarTextMultiSelectorSizeListener() {
    }

    @Override
    public final void onChanged() {
      setToolbarText(localMediaPickerToolbarViewModel.getText());
    }
  }

  private final class LocalMediaPickerViewModelFulfillmentCenterEmptyListener
          implements LocalMediaPickerViewModel.FulfillmentCenterEmptyListener {

    private LocalMediaPickerViewModelFulfillmentCenterEmptyListener() {
    }

    @Override
    public final void onIsFulfillmentCenterEmpty(boolean isFulfillmentCenterEmpty) {
      // Null checks cover change events that arrive before onCreateView assigns the views, because
      // this listener is registered in onCreate.
      if (emptyView != null) {
        emptyView.setVisibility(isFulfillmentCenterEmpty ? View.VISIBLE : View.GONE);
      }
      if (recyclerView != null) {
        recyclerView.setVisibility(!isFulfillmentCenterEmpty ? View.VISIBLE : View.GONE);
      }
    }
  }
}
