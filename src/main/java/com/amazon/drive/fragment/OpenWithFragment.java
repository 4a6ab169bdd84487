/*
 * Opens or sends one drive node with another app, using the VIEW or SEND action it is given. It
 * gets the node's name, checksum, size and extension from its arguments, or from a background
 * content-provider query when name, checksum or extension is missing. It then checks the cache for
 * the original file; if it is not cached, it may stop for no network or a large-file data warning
 * before showing a progress dialog. Each path that goes on calls createAndStartShare, whose
 * ExportTask result builds the outgoing intent, starts a matching app and removes this fragment.
 * Task listeners are detached in onStop and reattached in onStart.
 */
package com.amazon.drive.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cache.CacheManager;
import com.amazon.drive.dialogs.ProgressDialog;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.task.ExportTask;
import com.amazon.drive.task.ListenableTask;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.util.ContentProviderUtil;

import java.util.HashMap;
import java.util.Map;

public class OpenWithFragment
  extends Fragment
  implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DataWarningDialogFragment.DataWarningDialogCallback, ListenableTask.TaskListener<ExportTask.ExportResult>
{
  public static final String METRICS_SOURCE_NAME = OpenWithFragment.class.getSimpleName();
  /**
   * These maps are keyed by intent action and hold entries only for VIEW and SEND, so any other
   * action looks up a null metric.
   */
  private static final Map<String, BusinessMetric> INITIATED_METRIC;
  private static final Map<String, BusinessMetric> LARGE_FILE_CANCELED_METRIC;
  private static final Map<String, BusinessMetric> LARGE_FILE_METRIC;
  private static final Map<String, BusinessMetric> OPEN_WI_FI_SETTING_METRIC;
  private static final String TAG = OpenWithFragment.class.toString();
  private BusinessMetricReporter mBusinessReporter;
  private OpenWithDialogFragment mDialog;
  private ExportTask mExportTask;
  private String mIntentAction;
  /**
   * Set to true just before the target app is started and saved with the instance state, so a
   * recreated fragment knows the work is already done.
   */
  private boolean mIsChooserDisplayed;
  private MetricsReporter mMetricsReporter;
  private String mNodeExtension;
  String mNodeId;
  private String mNodeMd5;
  private String mNodeName;
  private ListenableTask.TaskListener<Cursor> mNodePropertiesQueryListener;
  private ListenableTask<Cursor> mNodePropertiesQueryTask;
  private long mNodeSize;
  
  static
  {
    INITIATED_METRIC = new HashMap();
    INITIATED_METRIC.put("android.intent.action.VIEW", BusinessMetric.OpenInitiated);
    INITIATED_METRIC.put("android.intent.action.SEND", BusinessMetric.SendAttachmentInitiated);
    LARGE_FILE_METRIC = new HashMap();
    LARGE_FILE_METRIC.put("android.intent.action.VIEW", BusinessMetric.OpenLargeFilePrompt);
    LARGE_FILE_METRIC.put("android.intent.action.SEND", BusinessMetric.SendAttachmentLargeFilePrompt);
    LARGE_FILE_CANCELED_METRIC = new HashMap();
    LARGE_FILE_CANCELED_METRIC.put("android.intent.action.VIEW", BusinessMetric.OpenLargeFileCancel);
    LARGE_FILE_CANCELED_METRIC.put("android.intent.action.SEND", BusinessMetric.SendAttachmentLargeFileCancel);
    OPEN_WI_FI_SETTING_METRIC = new HashMap();
    OPEN_WI_FI_SETTING_METRIC.put("android.intent.action.VIEW", BusinessMetric.OpenWiFiSetting);
    OPEN_WI_FI_SETTING_METRIC.put("android.intent.action.SEND", BusinessMetric.SendAttachmentWifiSetting);
  }
  
  /**
   * Leaves name, checksum and extension unset, so onCreate must query the content provider for
   * them.
   */
  public static OpenWithFragment newInstance(String nodeId, String intentAction)
  {
    OpenWithFragment openWithFragment = new OpenWithFragment();
    Bundle arguments = new Bundle();
    arguments.putString("node_id", nodeId);
    arguments.putString("intent_action", intentAction);
    openWithFragment.setArguments(arguments);
    return openWithFragment;
  }
  
  /**
   * Supplying name, md5 and extension, all non-null, lets onCreate skip the provider query; size
   * is not part of that check.
   */
  public static OpenWithFragment newInstance(String nodeId, String nodeName, String md5, long size, String extension, String intentAction)
  {
    OpenWithFragment openWithFragment = new OpenWithFragment();
    Bundle arguments = new Bundle();
    arguments.putString("node_id", nodeId);
    arguments.putString("node_name", nodeName);
    arguments.putString("node_md5", md5);
    arguments.putLong("node_size", size);
    arguments.putString("node_extension", extension);
    arguments.putString("intent_action", intentAction);
    openWithFragment.setArguments(arguments);
    return openWithFragment;
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
    mBusinessReporter = ApplicationScope.getBusinessMetricReporter();
    Bundle arguments = getArguments();
    mNodeId = arguments.getString("node_id");
    mNodeName = arguments.getString("node_name");
    mNodeMd5 = arguments.getString("node_md5");
    mNodeSize = arguments.getLong("node_size");
    mNodeExtension = arguments.getString("node_extension");
    mIntentAction = arguments.getString("intent_action");
    // Runs before the saved-state check, so the initiated event is recorded on every creation,
    // including recreation.
    mBusinessReporter.recordEventWithNodeId(METRICS_SOURCE_NAME, INITIATED_METRIC.get(mIntentAction), mNodeId);
    if (savedInstanceState != null)
    {
      mIsChooserDisplayed = savedInstanceState.getBoolean("chooser_displayed", false);
      // The target application was already launched before recreation, so this fragment is done
      if (mIsChooserDisplayed)
      {
        removeFragment();
        return;
      }
    }
    if ((mNodeName != null) && (mNodeMd5 != null) && (mNodeExtension != null))
    {
      checkForCachedFile();
    }
    else
    {
      // Node properties are missing, so look them up in the content provider first
      mNodePropertiesQueryTask = new ListenableTask<Cursor>()
      {
        protected final Cursor doInBackground(Void... params)
        {
          // The four requested columns are read back by name in the query listener, so the two
          // lists must match.
          Uri nodeUri = ContentProviderUtil.getNodeUri(ApplicationScope.getIdentityManager().getMAPAccountSharedPref(), mNodeId);
          return ApplicationScope.mContext.getContentResolver().query(nodeUri, new String[] { "name", "content_md5", "content_size", "content_extension" }, null, null, null);
        }
      };
      // The listener is attached before execution so a fast result is not missed.
      mNodePropertiesQueryTask.setListener(getNodePropertiesQueryListener());
      mNodePropertiesQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
  }
  
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putBoolean("chooser_displayed", mIsChooserDisplayed);
    outState.putString("node_name", mNodeName);
    outState.putString("node_md5", mNodeMd5);
    outState.putLong("node_size", mNodeSize);
    outState.putString("node_extension", mNodeExtension);
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    // Dismisses the progress dialog, then detaches each task's listener before cancelling it, so
    // nothing calls back into this destroyed fragment.
    if (mDialog != null)
    {
      mDialog.dismiss();
      mDialog = null;
    }
    if (mExportTask != null)
    {
      mExportTask.mTaskListener = null;
      mExportTask.cancel(true);
    }
    if (mNodePropertiesQueryTask != null)
    {
      mNodePropertiesQueryTask.mTaskListener = null;
      mNodePropertiesQueryTask.cancel(true);
    }
  }
  
  /**
   * Creates the listener once and reuses it, so onStart reattaches the same instance that onCreate
   * attached.
   */
  private ListenableTask.TaskListener<Cursor> getNodePropertiesQueryListener()
  {
    if (mNodePropertiesQueryListener == null) {
      mNodePropertiesQueryListener = new ListenableTask.TaskListener<Cursor>()
      {
        public final void onResult(Cursor cursor)
        {
          // A null or empty cursor means the node could not be found, so a generic error is shown
          // and the fragment removes itself.
          if ((cursor != null) && (cursor.moveToFirst()))
          {
            mNodeName = cursor.getString(cursor.getColumnIndex("name"));
            mNodeMd5 = cursor.getString(cursor.getColumnIndex("content_md5"));
            mNodeSize = cursor.getLong(cursor.getColumnIndex("content_size"));
            mNodeExtension = cursor.getString(cursor.getColumnIndex("content_extension"));
            checkForCachedFile();
          }
          else
          {
            ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager());
            removeFragment();
          }
          // The cursor is closed after either branch has finished reading it.
          if (cursor != null) {
            cursor.close();
          }
        }
        
        public final void onProgress(float progress) {}
      };
    }
    return mNodePropertiesQueryListener;
  }
  
  private void checkForCachedFile()
  {
    // When the original is already cached, this whole block is skipped and the export starts at
    // once, with no network check, warning or progress dialog.
    if (!CacheManager.getCachedFile(CacheManager.CacheFileType.ORIGINAL, mNodeId, mNodeMd5, mNodeExtension).exists())
    {
      // The helper shows its own dialog when offline; the fragment then just removes itself.
      if (NoNetworkDialogFragment.createAndShowIfNoNetwork(getActivity()))
      {
        removeFragment();
        return;
      }
      mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.DOWNLOAD_FILE_SIZE, mNodeSize);
      // A warning dialog already in the fragment manager, for example after recreation, gets this
      // fragment as its callback instead of being shown a second time.
      DataWarningDialogFragment warningDialog = DataWarningDialogFragment.getInstance(getFragmentManager());
      boolean isDataWarningShown;
      if (warningDialog != null)
      {
        warningDialog.mCallback = this;
        isDataWarningShown = true;
      }
      else if (DataWarningDialogFragment.needsDataWarning(mNodeSize))
      {
        mBusinessReporter.recordEventWithNodeId(METRICS_SOURCE_NAME, LARGE_FILE_METRIC.get(mIntentAction), mNodeId);
        mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.DOWNLOAD_LARGE_FILE_PROMPT, 1L);
        DataWarningDialogFragment fragment = DataWarningDialogFragment.newInstance();
        fragment.mCallback = this;
        fragment.show(getFragmentManager(), "DATA_WARNING_DIALOG");
        isDataWarningShown = true;
      }
      else
      {
        isDataWarningShown = false;
      }
      // The download continues from the data warning callbacks
      if (isDataWarningShown) {
        return;
      }
      // Reuses a progress dialog that survived recreation instead of stacking a new one.
      mDialog = OpenWithDialogFragment.getInstance(getFragmentManager());
      if (mDialog == null)
      {
        mDialog = OpenWithDialogFragment.newInstance();
        mDialog.show(getFragmentManager());
      }
      mDialog.mOnDismissListener = this;
      mDialog.mOnCancelListener = this;
    }
    createAndStartShare();
  }
  
  private void createAndStartShare()
  {
    // Each call makes a fresh ExportTask and replaces mExportTask, which the dismiss, cancel and
    // lifecycle callbacks then act on.
    mExportTask = new ExportTask(mNodeId);
    mExportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    mExportTask.setListener(this);
  }
  
  /**
   * Closing the progress dialog, whether by dismiss or cancel, cancels the running export.
   */
  public void onDismiss(DialogInterface dialogInterface)
  {
    if (mExportTask != null)
    {
      Log.d(TAG, "Download and share canceled.");
      mExportTask.cancel(true);
    }
  }
  
  public void onCancel(DialogInterface dialogInterface)
  {
    if (mExportTask != null)
    {
      Log.d(TAG, "Download and share canceled");
      mExportTask.cancel(true);
    }
  }
  
  public final void onProgress(float progress)
  {
    if (mDialog != null)
    {
      ProgressDialog dialog = (ProgressDialog)mDialog.getDialog();
      if (dialog != null)
      {
        // Scales a 0-to-1 fraction to a whole percent; for example 0.456 becomes Math.round(45.6)
        // = 46.
        int percent = Math.round(100.0F * progress);
        dialog.mProgressBar.setProgress(percent);
      }
    }
  }
  
  public final void onResult(ExportTask.ExportResult exportResult)
  {
    // The progress dialog is closed first, even if the activity is gone and no result is shown.
    if (mDialog != null) {
      mDialog.dismiss();
    }
    if ((getActivity() == null) || (getActivity().isDestroyed())) {
      return;
    }
    switch (exportResult.resultCode)
    {
    case SUCCESS:
      {
        PackageManager packageManager = getActivity().getPackageManager();
        Uri publicUri = exportResult.publicUri;
        // Lowercases the extension before the MIME lookup, so "PDF" is looked up as "pdf"; this
        // expects mNodeExtension to be non-null.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mNodeExtension.toLowerCase());
        Intent intent = new Intent(mIntentAction);
        // VIEW carries the file as data with its type; SEND carries it as a stream extra with the
        // node name as subject. Any other action gets neither.
        if (mIntentAction.equals("android.intent.action.VIEW")) {
          intent.setDataAndType(publicUri, mimeType);
        } else if (mIntentAction.equals("android.intent.action.SEND")) {
          intent.putExtra("android.intent.extra.SUBJECT", mNodeName);
          intent.putExtra("android.intent.extra.STREAM", publicUri);
          intent.setType(mimeType);
        }
        intent.setFlags(1);
        // Starts the intent only when at least one activity can handle it; otherwise it records a
        // metric and shows an error instead.
        if (packageManager.queryIntentActivities(intent, 65536).size() > 0)
        {
          // Flagged before startActivity, so a save during the switch to the other app records
          // that the chooser was shown.
          mIsChooserDisplayed = true;
          getActivity().startActivity(intent);
        }
        else
        {
          mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.DOWNLOAD_NO_APPLICATIONS, 1L);
          ErrorDialogFragment.newInstance(R.string.open_with_error_title, R.string.open_with_error_message).show(getFragmentManager());
        }
        break;
      }
    case ERROR_DOWNLOAD:
      mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.DOWNLOAD_FAILURE_ORIGINAL, 1L);
      // Download failures are split so that a missing network gets its own dialog and every other
      // cause gets the generic error.
      switch (exportResult.downloadResultCode)
      {
      case ERROR_NO_NETWORK:
        NoNetworkDialogFragment.newInstance().show(getFragmentManager());
        break;
      default:
        ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager());
        break;
      }
      break;
    default:
      ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager());
      break;
    }
    // Every result, success or failure, ends with the fragment removing itself.
    removeFragment();
  }
  
  /**
   * Called when the user accepts the large-file warning. It always shows a new progress dialog and
   * starts the export that checkForCachedFile held back.
   */
  public final void onContinueClick()
  {
    mDialog = OpenWithDialogFragment.newInstance();
    mDialog.show(getFragmentManager());
    mDialog.mOnDismissListener = this;
    mDialog.mOnCancelListener = this;
    createAndStartShare();
    mExportTask.setListener(this);
  }
  
  /**
   * Declining the warning records both cancel metrics and ends the flow without downloading.
   */
  public final void onCancelClick()
  {
    mBusinessReporter.recordEventWithNodeId(METRICS_SOURCE_NAME, LARGE_FILE_CANCELED_METRIC.get(mIntentAction), mNodeId);
    mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.DOWNLOAD_LARGE_FILE_CANCELLED, 1L);
    removeFragment();
  }
  
  /**
   * Records the Wi-Fi settings choice and ends the flow; no download is started.
   */
  public final void onSettingsClick()
  {
    mBusinessReporter.recordEvent(METRICS_SOURCE_NAME, (BusinessMetric)OPEN_WI_FI_SETTING_METRIC.get(mIntentAction));
    mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.DOWNLOAD_LARGE_FILE_WIFI_SETTING, 1L);
    removeFragment();
  }
  
  private void removeFragment()
  {
    // getFragmentManager returns null once the fragment is detached, so removal is skipped then.
    if (getFragmentManager() != null) {
      getFragmentManager().beginTransaction().remove(this).commit();
    }
  }
  
  public void onStart()
  {
    super.onStart();
    // Reattaches this fragment to any running task, undoing the detach done in onStop.
    if (mExportTask != null) {
      mExportTask.setListener(this);
    }
    if (mNodePropertiesQueryTask != null) {
      mNodePropertiesQueryTask.setListener(getNodePropertiesQueryListener());
    }
  }
  
  public void onStop()
  {
    super.onStop();
    // Detaches listeners while the fragment is stopped; the tasks keep running and are reattached
    // in onStart.
    if (mExportTask != null) {
      mExportTask.mTaskListener = null;
    }
    if (mNodePropertiesQueryTask != null) {
      mNodePropertiesQueryTask.mTaskListener = null;
    }
  }
}
