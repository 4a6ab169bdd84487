/*
 * Opens the folder that contains a node. The parent's id and name are looked up off the main
 * thread. On the UI thread it then starts MainActivity for that folder, or shows a generic error
 * dialog and counts an error metric when no parent was found.
 */
package com.amazon.drive.task;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.AsyncTask;

import com.amazon.drive.activity.MainActivity;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.Optional;

public final class GoToFolderTask
    extends AsyncTask<Void, Void, Optional<? extends ContentProviderUtil.NodeIdNamePair>> {

  private final Activity activity;
  private final FragmentManager fragmentManager;
  private final MetricsReporter metricsReporter;
  private final String metricSource;
  private final String nodeId;

  public GoToFolderTask(final Activity activity, final FragmentManager fragmentManager,
      final MetricsReporter metricsReporter, final String metricSource, final String nodeId) {
    this.nodeId = nodeId;
    this.metricsReporter = metricsReporter;
    this.activity = activity;
    this.metricSource = metricSource;
    this.fragmentManager = fragmentManager;
  }

  @Override
  protected final Optional<? extends ContentProviderUtil.NodeIdNamePair> doInBackground(final Void... params) {
    return ContentProviderUtil.getParentFolder(nodeId);
  }

  @Override
  protected final void onPostExecute(final Optional<? extends ContentProviderUtil.NodeIdNamePair> parentFolder) {
    // An absent result covers every case where the lookup found no parent folder.
    if (!parentFolder.mHasValue) {
      ErrorDialogFragment.newGenericErrorInstance().show(fragmentManager);
      metricsReporter.recordCount(metricSource, Metric.GO_TO_FOLDER_NO_FOLDER_PARENT_ERROR, 1);
    } else {
      activity.startActivity(MainActivity.newIntent(activity, parentFolder.get().mNodeId,
          parentFolder.get().mNodeName));
    }
  }
}
