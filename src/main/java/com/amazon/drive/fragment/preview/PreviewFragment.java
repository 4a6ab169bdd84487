/*
 * Shows one file inside the preview pager. onCreate picks a previewer from the transform's or the
 * node's extension and size, and onViewCreated then opens the unsupported view, opens a cached
 * file, or starts a DownloadTask that writes into the cache path. DownloadListener handles the
 * result: success opens the child preview fragment, and failure shows a no-network or generic
 * error dialog, with metrics recorded on each branch. The task listener is attached in onStart and
 * cleared in onStop, and the task is cancelled on destroy or back press, while visibility hints,
 * back presses and pager moves are passed on to the current child fragment.
 */
package com.amazon.drive.fragment.preview;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.amazon.drive.R;
import com.amazon.drive.activity.PreviewActivity;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cache.CacheManager;
import com.amazon.drive.fragment.OpenWithFragment;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.model.NodeProperties;
import com.amazon.drive.model.Transform;
import com.amazon.drive.task.DownloadTask;
import com.amazon.drive.task.ListenableTask;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.ui.FilePreviewMapper;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.util.NetworkConnectivityUtil;
import com.amazon.drive.util.Optional;

import java.io.File;

/**
 * Contains a single file instance that is to be previewed. This class is responsible for displaying
 * the actual file. All downloads and cache management are done here.
 */
public class PreviewFragment extends BasePreviewFragment
        implements PreviewActivity.FragmentBackPressHandler,
                PagerMoveListener,
                ErrorDialogFragment.ButtonClickCallbackListener,
                NoNetworkDialogFragment.ButtonClickCallbackListener {

    // Parcelable keys
    private static final String ARG_NODE_PROPERTIES = "node_properties";
    /**
     * The transform is stored as a Serializable under this key only when present, so a missing key
     * reads back as null and becomes an absent Optional in onCreate.
     */
    private static final String ARG_TRANSFORM = "transform";

    // View box size used when previewing an image thumbnail transform
    private static final int PREVIEW_THUMBNAIL_SIZE = 2048;

    private static final String TAG = PreviewFragment.class.toString();
    /**
     * Package-visible source name under which every count from this fragment is recorded.
     */
    static final String METRICS_SOURCE_NAME = PreviewFragment.class.getSimpleName();

    /**
     * Assigned in onCreate, so it is null before then, and every metric call below depends on that
     * order.
     */
    MetricsReporter mMetricsReporter;

    /**
     * Set only on a cache miss and null for cached and unsupported previews, which is why each
     * lifecycle hook checks it before use.
     */
    private DownloadTask mDownloadTask;
    /**
     * Made visible while a download runs and hidden on a cache hit or when the result arrives.
     */
    private ProgressBar mDownloadProgressBar;

    public NodeProperties mNodeProperties;
    /**
     * Absent when the caller passed no transform; it decides both the cache type looked up and the
     * extension used to pick the previewer.
     */
    private Optional<Transform> mTransform;
    /**
     * Chosen once in onCreate and reused when a download finishes, so both paths open the same
     * previewer.
     */
    private FilePreviewMapper.Previewer mPreviewer;

    /**
     * The child currently in preview_container; null until openPreviewFragment runs, and the
     * target of forwarded visibility, back and pager events.
     */
    private Fragment mPreviewFragment;

    /**
     * Packs the node as a Parcelable and the transform only if it has a value, so onCreate can
     * recognise an absent transform by the missing key.
     */
    public static PreviewFragment newInstance(NodeProperties nodeProperties, Optional<Transform> transform) {
        Bundle arguments = new Bundle();
        PreviewFragment f = new PreviewFragment();
        arguments.putParcelable(ARG_NODE_PROPERTIES, nodeProperties);
        if (transform.mHasValue) {
            arguments.putSerializable(ARG_TRANSFORM, transform.get());
        }
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNodeProperties = getArguments().getParcelable(ARG_NODE_PROPERTIES);
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);

        // A null from the missing key yields an absent Optional.
        mTransform = Optional.fromNullable((Transform) getArguments().getSerializable(ARG_TRANSFORM));
        // The transform's extension takes precedence over the node's own, so a transformed file is
        // previewed by the transform's extension rather than the original's, with the node size
        // passed in either case.
        mPreviewer = FilePreviewMapper.getPreviewer(
                mTransform.mHasValue ? mTransform.get().mExtension : mNodeProperties.extension,
                mNodeProperties.size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_preview, container, false);
        mDownloadProgressBar = (ProgressBar) layout.findViewById(R.id.download_progress);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final FilePreviewMapper.Previewer previewer = mPreviewer;
        final NodeProperties nodeProperties = mNodeProperties;
        final Optional<Transform> transform = mTransform;
        File downloadTargetFile;

        if (previewer == FilePreviewMapper.Previewer.UNSUPPORTED) {
            // The file type or size is not recognized / supported by our apps by default.
            // So allow users to explicitly choose to open
            PreviewActivity.recordPreviewMetric(
                    this, BusinessMetric.FilePreviewUnsupported, nodeProperties.nodeId);
            // No DownloadTask is created on this path; the user is offered an explicit open-with
            // choice instead.
            launchUnsupportedPreviewer(nodeProperties);
        } else {
            final String nodeId = nodeProperties.nodeId;
            final String md5 = nodeProperties.md5;
            final String extension = nodeProperties.extension;

            // The labeled block lets the two transform cases jump past the previewer switch while
            // keeping downloadTargetFile definitely assigned on every path.
            resolveTarget:
            {
                if (transform.mHasValue) {
                    switch (transform.get()) {
                        case IMAGE_THUMBNAIL:
                            // Thumbnail cache entries are keyed by size as well, and the same
                            // value is sent as the view box in the download request, so the file
                            // written to this path has the size its cache key names.
                            downloadTargetFile = CacheManager.getCachedFile(
                                    CacheManager.CacheFileType.THUMBNAIL, nodeId, md5, extension,
                                    Optional.of(PREVIEW_THUMBNAIL_SIZE));
                            break resolveTarget;
                        case DOCUMENT_CONVERSION:
                            downloadTargetFile = CacheManager.getCachedFile(
                                    CacheManager.CacheFileType.DOCUMENT_CONVERSION, nodeId, md5, extension);
                            break resolveTarget;
                        default:
                            // Other transforms resolve the target file by previewer type
                            break;
                    }
                }
                // Reached with no transform or with any other transform such as VIDEO_TRANSCODE;
                // every previewer branch resolves the ORIGINAL cache type, and the default one
                // passes an explicit absent size.
                switch (previewer) {
                    case AUDIO:
                    case VIDEO:
                        downloadTargetFile = CacheManager.getCachedFile(
                                CacheManager.CacheFileType.ORIGINAL, nodeId, md5, extension);
                        break;
                    case PHOTO:
                        downloadTargetFile = CacheManager.getCachedFile(
                                CacheManager.CacheFileType.ORIGINAL, nodeId, md5, extension);
                        break;
                    default:
                        downloadTargetFile = CacheManager.getCachedFile(
                                CacheManager.CacheFileType.ORIGINAL, nodeId, md5, extension, Optional.absent());
                        break;
                }
            }

            // A cache miss downloads straight into the resolved cache file, so a later preview
            // with the same node id, md5 and cache type finds it here and skips the network.
            if (!downloadTargetFile.exists()) {
                mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.PREVIEW_NOT_CACHED, 1);

                // The request is named by the node id, not the node name.
                final String name = mNodeProperties.nodeId;
                DownloadTask.DownloadRequest downloadRequest =
                        new DownloadTask.DownloadRequest(name, downloadTargetFile);

                // The transform travels with the request so DownloadListener can read it back and
                // choose success and failure metrics.
                downloadRequest.mTransform = transform;
                if (transform.mHasValue) {
                    switch (transform.get()) {
                        case IMAGE_THUMBNAIL:
                            // Only the thumbnail transform sets a view box, matching the size used
                            // in its cache lookup.
                            downloadRequest.setViewBox(PREVIEW_THUMBNAIL_SIZE);
                            break;
                        default:
                            break;
                    }
                }

                mDownloadProgressBar.setVisibility(View.VISIBLE);
                mDownloadTask = new DownloadTask(downloadRequest);
                // The listener is attached before execution so no result is missed; onStart later
                // replaces it with a fresh instance.
                mDownloadTask.setListener(new DownloadListener());
                // The thread pool executor lets downloads for several pager pages run in parallel
                // rather than queueing on the default serial executor.
                mDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.PREVIEW_CACHED, 1);
                mDownloadProgressBar.setVisibility(View.GONE);
                // A cache hit opens the child fragment at once from the cached file.
                openPreviewFragment(previewer, downloadTargetFile, nodeProperties);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mDownloadTask != null) {
            // Reattaches a listener that onStop cleared, so results arriving after a restart reach
            // the fragment again.
            mDownloadTask.setListener(new DownloadListener());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mDownloadTask != null) {
            // Cleared while stopped so progress and results do not update views or show dialogs in
            // the background.
            mDownloadTask.mTaskListener = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mDownloadTask != null) {
            // If pending, cancel the download task.
            mDownloadTask.cancel(true);
        }
    }

    /**
     * Opens the UNSUPPORTED previewer with an empty Uri, since nothing was downloaded, then
     * reveals the banner and the view-original button. It calls getView(), so it must run once the
     * view exists, as it does from onViewCreated.
     */
    public final void launchUnsupportedPreviewer(NodeProperties nodeProperties) {
        openPreviewFragment(FilePreviewMapper.Previewer.UNSUPPORTED, Uri.EMPTY, nodeProperties);
        getView().findViewById(R.id.view_banner).setVisibility(View.VISIBLE);
        final Button viewOriginal = (Button) getView().findViewById(R.id.view_original_button);
        viewOriginal.setVisibility(View.VISIBLE);
        viewOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The button adds an OpenWithFragment to the same container, passing the node's
                // id, name, md5, size and extension for an ACTION_VIEW intent.
                mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.VIEW_AS_ORIGINAL, 1);
                OpenWithFragment openWithFragment = OpenWithFragment.newInstance(mNodeProperties.nodeId,
                        mNodeProperties.nodeName, mNodeProperties.md5, mNodeProperties.size,
                        mNodeProperties.extension, Intent.ACTION_VIEW);
                // add rather than replace leaves the unsupported preview underneath the open-with
                // fragment.
                getChildFragmentManager().beginTransaction().add(R.id.preview_container, openWithFragment, null).commit();
            }
        });
    }

    /**
     * Inner class so it can reach the fragment's views and fields; it reads the request back
     * through mDownloadTask, so it relies on that field still holding the task it listens to.
     */
    final class DownloadListener implements ListenableTask.TaskListener<DownloadTask.DownloadResult> {

        @Override
        public final void onResult(DownloadTask.DownloadResult result) {
            mDownloadProgressBar.setVisibility(View.GONE);
            // The transform comes from the finished request; it is the same value onViewCreated
            // copied from mTransform.
            final DownloadTask.DownloadRequest downloadRequest = mDownloadTask.mDownloadRequest;
            final Optional<Transform> transform = downloadRequest.mTransform;

            switch (result.resultCode) {
                case SUCCESS:
                    final Metric metric;
                    // Success metrics exist only for video transcode, document conversion and
                    // untransformed originals; IMAGE_THUMBNAIL or any other transform records
                    // nothing.
                    if (transform.mHasValue) {
                        switch (transform.get()) {
                            case VIDEO_TRANSCODE:
                                metric = Metric.PREVIEW_VIDEO_TRANSFORM_SUCCESS;
                                break;
                            case DOCUMENT_CONVERSION:
                                metric = Metric.PREVIEW_PDF_TRANSFORM_SUCCESS;
                                break;
                            default:
                                metric = null;
                                break;
                        }
                    } else {
                        metric = Metric.PREVIEW_ORIGINAL_SUCCESS;
                    }

                    if (metric != null) {
                        mMetricsReporter.recordCount(METRICS_SOURCE_NAME, metric, 1);
                    }
                    // Opens the previewer chosen in onCreate on the file the task downloaded.
                    openPreviewFragment(mPreviewer, result.downloadedFile, mNodeProperties);
                    break;
                case ERROR_NO_NETWORK:
                    // Connectivity is checked again when the runnable runs, so if the network has
                    // come back by then no dialog is shown.
                    runWhenUserVisible(new Runnable() {
                        @Override
                        public final void run() {
                            if (!NetworkConnectivityUtil.isConnected(getActivity())) {
                                new NoNetworkDialogFragment().show(getFragmentManager(), PreviewFragment.this);
                            }
                        }
                    });
                    break;
                default:
                    // Any other result code counts as a failure whose metric mirrors the success
                    // table, e.g. DOCUMENT_CONVERSION records PREVIEW_PDF_TRANSFORM_FAILURE and no
                    // transform records PREVIEW_ORIGINAL_FAILURE; the generic error dialog uses
                    // this fragment as callback, so its OK ends the activity.
                    runWhenUserVisible(new Runnable() {
                        @Override
                        public final void run() {
                            final Metric metric;
                            if (transform.mHasValue) {
                                switch (transform.get()) {
                                    case VIDEO_TRANSCODE:
                                        metric = Metric.PREVIEW_VIDEO_TRANSFORM_FAILURE;
                                        break;
                                    case DOCUMENT_CONVERSION:
                                        metric = Metric.PREVIEW_PDF_TRANSFORM_FAILURE;
                                        break;
                                    default:
                                        metric = null;
                                        break;
                                }
                            } else {
                                metric = Metric.PREVIEW_ORIGINAL_FAILURE;
                            }
                            if (metric != null) {
                                mMetricsReporter.recordCount(METRICS_SOURCE_NAME, metric, 1);
                            }
                            ErrorDialogFragment.newGenericErrorInstance()
                                    .show(getFragmentManager(), PreviewFragment.this);
                        }
                    });
            }
        }

        @Override
        public final void onProgress(float progress) {
            // The guard covers a bar not yet inflated; progress is scaled as a fraction to a
            // percent, so 0.425 becomes Math.round(42.5) = 43.
            if (mDownloadProgressBar != null) {
                mDownloadProgressBar.setProgress(Math.round(progress * 100));
            }
        }
    }

    @Override
    public final void onOKButtonClick() {
        // No action for the generic error dialog box besides cancelling the activity.
        getActivity().finish();
    }

    /**
     * Turns cached or downloaded files into a file Uri for the Uri overload.
     */
    private void openPreviewFragment(FilePreviewMapper.Previewer previewer, File file, NodeProperties nodeProperties) {
        openPreviewFragment(previewer, Uri.fromFile(file), nodeProperties);
    }

    private void openPreviewFragment(FilePreviewMapper.Previewer previewer, Uri uri, NodeProperties nodeProperties) {
        // PREVIEW_STARTED is counted before the destroyed check, so it includes attempts dropped
        // because the activity was already gone.
        mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.PREVIEW_STARTED, 1);
        // A download can finish after the activity is destroyed, and no child transaction is
        // committed in that case.
        if (getActivity().isDestroyed()) {
            return;
        }

        mPreviewFragment = FilePreviewMapper.getPreviewFragment(
                previewer, uri, nodeProperties, mTransform);
        // The new child takes this page's current visibility hint, because setUserVisibleHint
        // below only reaches a child that already exists.
        mPreviewFragment.setUserVisibleHint(getUserVisibleHint());
        // replace swaps out any earlier child in the container, including the unsupported view and
        // an added open-with fragment.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.preview_container, mPreviewFragment)
                .commit();
    }

    @Override
    public final boolean onBackPressed() {
        // Back cancels any download, including one already finished, where cancel has no effect.
        if (mDownloadTask != null) {
            Log.d(TAG, "Cancelling download");
            mDownloadTask.cancel(true);
        }

        // True only when the child handles back itself and consumes it; false otherwise, leaving
        // the press to the caller.
        return (mPreviewFragment instanceof PreviewActivity.FragmentBackPressHandler) &&
                ((PreviewActivity.FragmentBackPressHandler) mPreviewFragment).onBackPressed();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A child created later receives the hint in openPreviewFragment instead.
        if (mPreviewFragment != null) {
            mPreviewFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public final void onPageBeganMoving() {
        // Only children that implement PagerMoveListener are told the page started moving.
        if (mPreviewFragment != null && mPreviewFragment instanceof PagerMoveListener) {
            ((PagerMoveListener) mPreviewFragment).onPageBeganMoving();
        }
    }
}
