/*
 * Shows one preview page for an audio or video node. A video first shows its cached thumbnail, or
 * a blurred placeholder while the thumbnail downloads. Tapping the play overlay fetches a
 * temporary link, builds the stream URI (with a transcode path when a VIDEO_TRANSCODE transform
 * was given) and hands it to the VideoView. Arguments written by newInstance are read in onCreate,
 * and views are bound and the thumbnail download started in onViewCreated. Task listeners are set
 * in onStart and cleared in onStop. The playback position is saved on pause or when the pager
 * starts moving, and restored on resume.
 */
package com.amazon.drive.fragment.preview;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cache.CacheManager;
import com.amazon.drive.cds.operation.GetTempLinkAsyncTask;
import com.amazon.drive.fragment.HideableActionBarHolder;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.model.NodeProperties;
import com.amazon.drive.model.Transform;
import com.amazon.drive.task.DownloadTask;
import com.amazon.drive.task.ListenableTask;
import com.amazon.drive.ui.ActionBarVisibilityMediaController;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.ui.FastBlurTransformation;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.util.NetworkConnectivityUtil;
import com.amazon.drive.util.Optional;
import com.amazon.drive.util.PlaceholderUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class PreviewPlayableFragment extends BasePreviewFragment implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, View.OnClickListener, PagerMoveListener,
        ErrorDialogFragment.ButtonClickCallbackListener, NoNetworkDialogFragment.ButtonClickCallbackListener {

    private static final String TAG = PreviewPlayableFragment.class.toString();

    static final String METRICS_SOURCE_NAME = PreviewPlayableFragment.class.getSimpleName();
    /**
     * Sent as the y query parameter on transcode links. It is read each time a link result
     * arrives, so changing it affects the next playback start.
     */
    public static int VIDEO_Y = 720;

    /**
     * The lowercase content type is matched against these prefixes in onCreate; a type matching
     * neither leaves mPlayableType null.
     */
    private enum PlayableType {
        AUDIO("audio"),
        VIDEO("video");
        String mMimeTypeMain;

        PlayableType(String mimeMain) {
            mMimeTypeMain = mimeMain;
        }
    }

    /**
     * Factory method to create an instance of this fragment.
     * @param nodeProperties the properties of the node being previewed.
     * @param transform the optional transform applied to the streamed media.
     * @return an instance of this fragment.
     */
    public static PreviewPlayableFragment newInstance(final NodeProperties nodeProperties,
            final Optional<Transform> transform) {
        // The key strings written here must match MIME_TYPE_KEY, NODE_PROPERTIES_KEY and
        // TRANSFORM_KEY, which onCreate uses to read them back.
        final PreviewPlayableFragment fragment = new PreviewPlayableFragment();
        final Bundle args = new Bundle();
        args.putString("content_type", nodeProperties.contentType);
        args.putParcelable("node_properties", nodeProperties);
        // An absent transform is simply not stored; getSerializable then returns null in onCreate,
        // and fromNullable turns that into an empty Optional.
        if (transform.mHasValue) {
            args.putSerializable("transform", transform.get());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Listens to task and on success loads the downloaded thumbnail image.
     */
    private final class ThumbnailTaskListener implements ListenableTask.TaskListener {
        @Override
        public void onProgress(final float progress) {
        }

        /**
         * When the task completes, the result of the task is passed through this method.
         * @param result of the task.
         */
        @Override
        public void onResult(final Object result) {
            // The cast expects a DownloadResult. On any code other than SUCCESS nothing changes,
            // so the blurred placeholder, if shown, stays.
            final DownloadTask.DownloadResult downloadResult = (DownloadTask.DownloadResult) result;
            final DownloadTask.DownloadResultCode resultCode = downloadResult.resultCode;
            if (resultCode == DownloadTask.DownloadResultCode.SUCCESS) {
                loadCachedVideoThumbnail();
            }
        }
    }

    /**
     * Listener for the getTempUrl async task.
     */
    final class TempLinkListener implements ListenableTask.TaskListener {
        @Override
        public void onProgress(final float progress) {
        }

        @Override
        public void onResult(final Object object) {
            // Delivered after the play overlay tap in onClick starts GetTempLinkAsyncTask.
            GetTempLinkAsyncTask.GetTempLinkResult result = (GetTempLinkAsyncTask.GetTempLinkResult) object;

            switch (result.statusCode) {
                case SUCCESS:
                    // No transform counts as an original success; a transform other than
                    // VIDEO_TRANSCODE leaves metric null, so nothing is recorded.
                    Metric metric = null;
                    if (mTransform.mHasValue) {
                        switch (mTransform.get()) {
                            case VIDEO_TRANSCODE:
                                metric = Metric.PREVIEW_VIDEO_TRANSFORM_SUCCESS;
                                break;
                            default:
                                break;
                        }
                    } else {
                        metric = Metric.PREVIEW_ORIGINAL_SUCCESS;
                    }

                    if (metric != null) {
                        MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(
                                METRICS_SOURCE_NAME, metric, 1);
                    }

                    Optional<Transform> transform = mTransform;
                    Uri tempUri = result.tempUrl;
                    int y = VIDEO_Y;
                    // Only VIDEO_TRANSCODE changes the link: a path ending in /f becomes
                    // /f/alt/video_transcode with y=720 added beside any existing query; every
                    // other case streams tempUri as is.
                    mUri = transform.mHasValue && transform.get() == Transform.VIDEO_TRANSCODE ?
                            tempUri.buildUpon()
                                    .appendPath("alt")
                                    .appendPath("video_transcode")
                                    .appendQueryParameter("y", Integer.toString(y)).build() :
                            tempUri;
                    // The spinner stays up until onPrepared hides it, and the thumbnail views and
                    // overlay are removed so the VideoView surface is visible.
                    mSpinner.setVisibility(View.VISIBLE);
                    mAudioIcon.setVisibility(View.INVISIBLE);
                    mVideoThumbnail.setVisibility(View.GONE);
                    mVideoThumbnailPlaceholder.setVisibility(View.GONE);
                    mPlayButtonOverlay.setVisibility(View.GONE);
                    // The prepared listener is set before setVideoURI begins preparing, so the
                    // prepare callback reaches onPrepared.
                    mVideoView.setOnPreparedListener(PreviewPlayableFragment.this);
                    mVideoView.setVideoURI(mUri);
                    mVideoView.setOnErrorListener(PreviewPlayableFragment.this);
                    break;
                case ERROR_NO_NETWORK:
                    // The dialog is deferred through runWhenUserVisible, and connectivity is
                    // checked again when it runs, since the network may be back by then.
                    runWhenUserVisible(new Runnable() {
                        @Override
                        public void run() {
                            //Only show the network dialog fragment if the network is not connected.
                            if (!NetworkConnectivityUtil.isConnected(getActivity())) {
                                (new NoNetworkDialogFragment()).show(
                                        getFragmentManager(), PreviewPlayableFragment.this);
                            }
                        }
                    });
                    break;
                case ERROR_CLOUD_DRIVE:
                    runWhenUserVisible(new Runnable() {
                        @Override
                        public void run() {
                            // Same metric choice as on success, with the failure counterparts.
                            Metric metric = null;
                            if (mTransform.mHasValue) {
                                switch (mTransform.get()) {
                                    case VIDEO_TRANSCODE:
                                        metric = Metric.PREVIEW_VIDEO_TRANSFORM_FAILURE;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                metric = Metric.PREVIEW_ORIGINAL_FAILURE;
                            }

                            if (metric != null) {
                                MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(
                                        METRICS_SOURCE_NAME, metric, 1);
                            }
                            // Dismissing this dialog reaches onOKButtonClick, which finishes the
                            // activity.
                            ErrorDialogFragment.newGenericErrorInstance()
                                    .show(getFragmentManager(), PreviewPlayableFragment.this);
                        }
                    });
                    break;
                // Other status codes change nothing, so the play overlay stays and the user can
                // tap again.
                default:
                    break;
            }
        }
    }

    private static final String MIME_TYPE_KEY = "content_type";
    private static final String NODE_PROPERTIES_KEY = "node_properties";
    private static final String TRANSFORM_KEY = "transform";

    /**
     * Stream URI last given to the VideoView.
     */
    private Uri mUri;
    private NodeProperties mNodeProperties;
    private PlayableType mPlayableType;
    private VideoView mVideoView;
    private ImageView mAudioIcon;
    private ProgressBar mSpinner;
    private View mLayout;
    /**
     * Set at the end of the first onPrepared. It stops autoplay on later prepares and makes
     * onStart show the spinner again.
     */
    private boolean mIsPlayerInitialized;
    private ImageView mPlayButtonOverlay;
    private ActionBarVisibilityMediaController mMediaController;
    private DownloadTask mThumbnailDownloadTask;
    private ImageView mVideoThumbnail;
    private ImageView mVideoThumbnailPlaceholder;
    private ThumbnailTaskListener mThumbnailTaskListener;
    private GetTempLinkAsyncTask mGetTempLinkTask;
    private TempLinkListener mTempLinkListener;
    Optional<Transform> mTransform;
    private HideableActionBarHolder mHideableActionBarHolder;
    /**
     * Milliseconds saved by pauseMedia and restored by onResume; it is 0 before any pause.
     */
    private int mPausePosition;

    /**
     * Used on the root layout and both thumbnail views. The root layout's use is removed in
     * onPrepared once playback is ready.
     */
    private final View.OnClickListener toggleActionBarListener = new View.OnClickListener() {
        public void onClick(final View v) {
            if (mHideableActionBarHolder != null) {
                mHideableActionBarHolder.toggleActionBarVisibility();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // HideableActionBarHolder.
        mHideableActionBarHolder = (HideableActionBarHolder) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mNodeProperties = args.getParcelable(NODE_PROPERTIES_KEY);
        mTransform = Optional.fromNullable((Transform) args.getSerializable(TRANSFORM_KEY));
        String mime = args.getString(MIME_TYPE_KEY);
        // A null content type would throw here. A type that is neither audio nor video leaves
        // mPlayableType null; onUserVisible then counts it as video, and onPrepared shows no audio
        // icon.
        if (mime.toLowerCase().startsWith(PlayableType.AUDIO.mMimeTypeMain)) {
            mPlayableType = PlayableType.AUDIO;
        } else {
            if (mime.toLowerCase().startsWith(PlayableType.VIDEO.mMimeTypeMain)) {
                mPlayableType = PlayableType.VIDEO;
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle state) {
        // Inflated with no parent, so layout params declared on the root element of the layout are
        // not applied.
        final View view = inflater.inflate(R.layout.fragment_preview_playable, null);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLayout = view;
        mLayout.setOnClickListener(toggleActionBarListener);
        mMediaController = new ActionBarVisibilityMediaController(getActivity(), false);
        mSpinner = (ProgressBar) view.findViewById(R.id.spinner);
        mAudioIcon = (ImageView) view.findViewById(R.id.audio_overlay);
        mVideoView = (VideoView) view.findViewById(R.id.video_view);
        mVideoView.setMediaController(mMediaController);
        mPlayButtonOverlay = (ImageView) view.findViewById(R.id.play_button_overlay);
        mVideoThumbnail = (ImageView) view.findViewById(R.id.video_thumbnail);
        mVideoThumbnail.setOnClickListener(toggleActionBarListener);
        mVideoThumbnailPlaceholder = (ImageView) view.findViewById(R.id.video_thumbnail_placeholder);
        mVideoThumbnailPlaceholder.setOnClickListener(toggleActionBarListener);
        // The play overlay is the only thing that starts loading media, through onClick.
        mPlayButtonOverlay.setVisibility(View.VISIBLE);
        mPlayButtonOverlay.setOnClickListener(this);

        // Thumbnails are shown for video only. A missing cache file starts a download into that
        // file, and a present one is shown at once.
        if (mPlayableType == PlayableType.VIDEO) {
            final File cacheFile = getVideoThumbnailCacheFile();
            if (!cacheFile.exists()) {
                Optional<File> placeholderFile = PlaceholderUtil.getPlaceholderFile(mNodeProperties);
                // The blurred placeholder covers the time until the real thumbnail download
                // finishes.
                if (placeholderFile.mHasValue) {
                    mVideoThumbnailPlaceholder.setVisibility(View.VISIBLE);
                    Glide.with(ApplicationScope.mContext).load(placeholderFile.get()).asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .transform(FastBlurTransformation.getInstance())
                            .into(mVideoThumbnailPlaceholder);
                }
                final DownloadTask.DownloadRequest downloadRequest =
                        new DownloadTask.DownloadRequest(mNodeProperties.nodeId, cacheFile);
                // The 2048 view box must match the size in getVideoThumbnailCacheFile, or the
                // downloaded file would not be the one later loaded.
                downloadRequest.setViewBox(2048);
                mThumbnailDownloadTask = new DownloadTask(downloadRequest);
                mThumbnailDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The listener is kept in a field so onStart can attach it again after onStop
                // cleared it.
                mThumbnailTaskListener = new ThumbnailTaskListener();
                mThumbnailDownloadTask.setListener(mThumbnailTaskListener);
            } else {
                loadCachedVideoThumbnail();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reattaches listeners cleared in onStop so results arriving after a restart are handled.
        if (mThumbnailDownloadTask != null) {
            mThumbnailDownloadTask.setListener(mThumbnailTaskListener);
        }
        if (mGetTempLinkTask != null) {
            mGetTempLinkTask.setListener(mTempLinkListener);
        }
        // After a restart of a player that was already prepared, the spinner is shown again; the
        // buffering-end info callback hides it.
        if (mSpinner != null && mIsPlayerInitialized) {
            mSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onUserVisible() {
        // The controller reports to the action bar holder only while this page is user-visible;
        // onUserInvisible clears it.
        if (mMediaController != null) {
            mMediaController.setListener(mHideableActionBarHolder);
        }

        // Counted on each time the page becomes user-visible. Anything that is not audio,
        // including a null type, counts as video.
        if (mPlayableType == PlayableType.AUDIO) {
            MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(
                    METRICS_SOURCE_NAME, Metric.PREVIEW_AUDIO, 1L);
        } else {
            MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(
                    METRICS_SOURCE_NAME, Metric.PREVIEW_VIDEO, 1L);
        }
        if (mHideableActionBarHolder != null) {
            mHideableActionBarHolder.showActionBar();
        }
        super.onUserVisible();
    }

    @Override
    protected final void onUserInvisible() {
        if (mMediaController != null) {
            mMediaController.mListener = null;
        }
        super.onUserInvisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here also stores the position that onResume seeks back to.
        pauseMedia();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Seeks to 0 if nothing was paused yet.
        if (mVideoView != null) {
            mVideoView.seekTo(mPausePosition);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the listeners stops callbacks while the fragment is stopped; the tasks
        // themselves keep running.
        if (mThumbnailDownloadTask != null) {
            mThumbnailDownloadTask.mTaskListener = null;
        }
        if (mGetTempLinkTask != null) {
            mGetTempLinkTask.mTaskListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHideableActionBarHolder = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the thumbnail download is cancelled; a running temp link task is left alone.
        if (mThumbnailDownloadTask != null) {
            mThumbnailDownloadTask.cancel(true);
        }
    }

    private File getVideoThumbnailCacheFile() {
        // The cache key combines node id, md5, extension and the 2048 size, so a changed file or
        // size maps to a different file.
        return CacheManager.getCachedFile(CacheManager.CacheFileType.THUMBNAIL, mNodeProperties.nodeId,
                mNodeProperties.md5, mNodeProperties.extension, Optional.of(Integer.valueOf(2048)));
    }

    private void loadCachedVideoThumbnail() {
        mVideoThumbnail.setVisibility(View.VISIBLE);
        // Glide's disk cache is off because the source is already a cache file.
        Glide.with(ApplicationScope.mContext)
                .load(getVideoThumbnailCacheFile())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .animate(R.anim.image_fade_in)
                .into(mVideoThumbnail);
    }

    @Override
    public final void onOKButtonClick() {
        // Called from the no-network and cloud error dialogs; it closes the whole preview
        // activity.
        getActivity().finish();
    }

    private void pauseMedia() {
        if (mVideoView != null) {
            mVideoView.pause();
            // The position is read after pausing so it matches where playback stopped.
            mPausePosition = mVideoView.getCurrentPosition();
        }
    }

    @Override
    public final void onPageBeganMoving() {
        pauseMedia();
        // Swiping to another page pauses playback and hides a showing controller so it does not
        // stay over the next page.
        if (mMediaController != null && mMediaController.isShown()) {
            mMediaController.hide();
        }
    }

    @Override
    public void onClick(final View view) {
        // Each tap creates a new task and replaces the field, so only the latest task gets its
        // listener reattached in onStart.
        mGetTempLinkTask = new GetTempLinkAsyncTask(getActivity(), ApplicationScope.getCloudDriveServiceClient(),
                mNodeProperties.nodeId);
        mGetTempLinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        mTempLinkListener = new TempLinkListener();
        mGetTempLinkTask.setListener(mTempLinkListener);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(TAG, "#onPrepared");

        // Buffering events toggle the spinner. Returning false leaves the info unconsumed.
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mSpinner.setVisibility(View.VISIBLE); // show spinner
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mSpinner.setVisibility(View.GONE); // hide spinner
                }
                return false;
            }
        });

        mMediaController.show();
        mSpinner.setVisibility(View.GONE);
        if (mPlayableType == PlayableType.AUDIO) {
            mAudioIcon.setVisibility(View.VISIBLE);
        } else if (mPlayableType == PlayableType.VIDEO) {

            // Remove the background only after the video is ready to be streamed.
            mVideoView.setBackground(null);
        }
        // Once media is ready, taps on the root layout no longer toggle the action bar.
        mLayout.setOnClickListener(null);

        // if the preview is visible, play automatically
        if (getUserVisibleHint() && !mIsPlayerInitialized) {
            mVideoView.start();
        }

        mIsPlayerInitialized = true;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Logs the raw MediaPlayer codes without mapping them.
        Log.e(TAG, String.format("Error playing media. Error codes, What: %d, Extra: %d . "
                + "See MediaPlayer for definitions of the error codes.", what, extra));
        runWhenUserVisible(new Runnable() {
            @Override
            public void run() {
                // Unlike the link failure dialog, this one is shown without a callback, so OK does
                // not finish the activity.
                ErrorDialogFragment.newGenericErrorInstance()
                        .show(getFragmentManager());
            }
        });
        // Returning true marks the error handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
