/*
 * Shows one image node at full size with pinch zoom. It uses the original file, or a 2048
 * thumbnail when a transform argument is present. onCreate picks the local cache file for that
 * choice. If the file is already cached, onCreateView loads it at once. If not, it shows a blurred
 * placeholder when one exists and starts a DownloadTask that writes into that cache file and
 * reports progress to the progress bar. onResult loads the downloaded file through Glide, or shows
 * a no-network or generic error dialog once the fragment is visible to the user. The task listener
 * is attached in onStart and cleared in onStop. The loaded bitmap fades in over the placeholder,
 * which is hidden when the animation ends.
 */
package com.amazon.drive.fragment.preview;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cache.CacheManager;
import com.amazon.drive.fragment.HideableActionBarHolder;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.model.NodeProperties;
import com.amazon.drive.model.Transform;
import com.amazon.drive.task.DownloadTask;
import com.amazon.drive.task.ListenableTask;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.ui.FastBlurTransformation;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.util.NetworkConnectivityUtil;
import com.amazon.drive.util.Optional;
import com.amazon.drive.util.PlaceholderUtil;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewPhotoFragment extends BasePreviewFragment implements ListenableTask.TaskListener,
        ErrorDialogFragment.ButtonClickCallbackListener, NoNetworkDialogFragment.ButtonClickCallbackListener,
        PhotoViewAttacher.OnViewTapListener {
    static final String TAG = PreviewPhotoFragment.class.toString();
    /**
     * Source name attached to every metric this fragment records.
     */
    static final String METRICS_SOURCE_NAME = PreviewPhotoFragment.class.getSimpleName();

    private HideableActionBarHolder mListener;
    PhotoView mPhotoView;
    ImageView mPlaceholderView;
    private ProgressBar mProgressBar;
    private DownloadTask mDownloadTask;

    // Arguments
    Optional<Transform> mTransform;
    /**
     * Read from the "node_properties" argument in onCreate; its id, md5, extension and name select
     * the cache file and label the view.
     */
    private NodeProperties mNodeProperties;

    /** cached file of the original image, or of its thumbnail when a transform is requested */
    private File mFullResolutionFile;

    /**
     * The transform is stored only when present; onCreate reads a missing key as null, which
     * becomes an empty Optional.
     */
    public static PreviewPhotoFragment newInstance(NodeProperties properties, Optional<Transform> transform) {
        PreviewPhotoFragment fragment = new PreviewPhotoFragment();
        Bundle args = new Bundle();
        args.putParcelable("node_properties", properties);
        if (transform.mHasValue) {
            args.putSerializable("transform", transform.get());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (HideableActionBarHolder) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counted once per fragment creation, including recreation after a configuration change.
        MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(METRICS_SOURCE_NAME, Metric.PREVIEW_PHOTO, 1L);

        Bundle args = getArguments();
        mNodeProperties = (NodeProperties) args.getParcelable("node_properties");
        mTransform = Optional.fromNullable((Transform) args.getSerializable("transform"));
        // With a transform, the cache key is the thumbnail at size 2048, the same size as the
        // download request's view box set below, so a later preview finds the file this download
        // writes.
        if (mTransform.mHasValue) {
            mFullResolutionFile = CacheManager.getCachedFile(CacheManager.CacheFileType.THUMBNAIL,
                    mNodeProperties.nodeId,
                    mNodeProperties.md5,
                    mNodeProperties.extension,
                    Optional.of(Integer.valueOf(2048)));
        } else {
            mFullResolutionFile = CacheManager.getCachedFile(CacheManager.CacheFileType.ORIGINAL,
                    mNodeProperties.nodeId,
                    mNodeProperties.md5,
                    mNodeProperties.extension);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.preview_photo_fragment, container, false);
        mPhotoView = (PhotoView) v.findViewById(R.id.photo_image_view);
        mPhotoView.setContentDescription(mNodeProperties.nodeName);
        mPhotoView.setOnViewTapListener(this);

        mPlaceholderView = (ImageView) v.findViewById(R.id.placeholder_image_view);
        mProgressBar = (ProgressBar) v.findViewById(R.id.preview_download_progress);

        // When the target file is already on disk, it is shown directly and no task is created, so
        // mDownloadTask stays null and onStart and onStop skip it.
        if (mFullResolutionFile.exists()) {
            // Don't show placeholder
            MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(
                    METRICS_SOURCE_NAME, Metric.PHOTO_PLACEHOLDER_SHOWN, 1L);
            loadFullResolution();
        } else {
            Optional placeHolderFile = PlaceholderUtil.getPlaceholderFile(mNodeProperties);
            // The placeholder is loaded blurred and without Glide's disk cache, and stays visible
            // until the full image's fade-in ends.
            if (placeHolderFile.mHasValue) {
                MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(
                        METRICS_SOURCE_NAME, Metric.PHOTO_PLACEHOLDER_SHOWN, 0L);
                mPlaceholderView.setVisibility(View.VISIBLE);
                // Display placeholder preview, then full-resolution image when it is downloaded
                Glide.with(ApplicationScope.mContext)
                        .load((File) placeHolderFile.get())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(FastBlurTransformation.getInstance())
                        .into(mPlaceholderView);
            }

            // The download writes into mFullResolutionFile, the same file loadFullResolution later
            // reads.
            DownloadTask.DownloadRequest request = new DownloadTask.DownloadRequest(
                    mNodeProperties.nodeId, mFullResolutionFile);
            request.mTransform = mTransform;
            if (mTransform.mHasValue) {
                // Asks the server for the image scaled to the same 2048 size used as the cache key
                // in onCreate.
                request.setViewBox(2048);
            }

            mProgressBar.setVisibility(View.VISIBLE);
            mDownloadTask = new DownloadTask(request);
            mDownloadTask.setListener(this);
            // THREAD_POOL_EXECUTOR lets this download run alongside other AsyncTasks instead of
            // waiting on the default serial executor.
            mDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDownloadTask != null) {
            // Reattaches the listener that onStop cleared, so results and progress reach the
            // fragment again once it restarts.
            mDownloadTask.setListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDownloadTask != null) {
            mDownloadTask.mTaskListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Release the displayed drawable
        if (mPhotoView != null) {
            // Drops the view's reference to the displayed bitmap when the view hierarchy is torn
            // down.
            mPhotoView.setImageDrawable(null);
            mPhotoView.setOnClickListener(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // Delegate clicks from PhotoView to Activity
    @Override
    public final void onViewTap(View view, float x, float y) {
        // Only taps on the photo view toggle the action bar, and only while the fragment is
        // attached.
        if (mListener != null && view == mPhotoView) {
            mListener.toggleActionBarVisibility();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Prevent scale value from resetting on rotation by updating it
        // explicitly
        final float scale = mPhotoView.getScale();
        // The view is hidden while the new layout applies; the scale read above is put back when
        // the posted runnable runs, then the view is shown again.
        mPhotoView.setVisibility(View.INVISIBLE);
        mPhotoView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                mPhotoView.setScale(scale);
                mPhotoView.setVisibility(View.VISIBLE);
            }
        }, 100L); // Very small delay to prevent flickering, doesn't need to be exact here
    }

    @Override
    public final void onResult(Object object) {
        // The cast assumes the only task reporting here is the DownloadTask started in
        // onCreateView.
        DownloadTask.DownloadResult result = (DownloadTask.DownloadResult) object;
        switch (result.resultCode) {
            // Hides the progress bar and shows the photo view, then loads the downloaded file into
            // it.
            case SUCCESS:
                mPhotoView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                loadFullResolution();
                break;
            case ERROR_NO_NETWORK:
                // Handle the case where the user is not connected to a network.
                runWhenUserVisible(new Runnable() {
                    @Override
                    public final void run() {
                        // Connectivity is checked again once the user can see the fragment; if the
                        // network is back by then, no dialog appears.
                        if (!NetworkConnectivityUtil.isConnected(getActivity())) {
                            NoNetworkDialogFragment noNetworkDialog = new NoNetworkDialogFragment();
                            noNetworkDialog.show(getFragmentManager(), PreviewPhotoFragment.this);
                        }
                    }
                });
                break;
            default:
                runWhenUserVisible(new Runnable() {
                    @Override
                    public final void run() {
                        // Only original downloads and IMAGE_THUMBNAIL transforms record a failure
                        // metric; other transforms leave errorMetric null, and the error dialog is
                        // shown in every case.
                        Metric errorMetric = null;
                        if (mTransform.mHasValue) {
                            Transform transform = mTransform.get();
                            switch (transform) {
                                case IMAGE_THUMBNAIL:
                                    errorMetric = Metric.PREVIEW_IMAGE_TRANSFORM_FAILURE;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            errorMetric = Metric.PREVIEW_ORIGINAL_FAILURE;
                        }

                        if (errorMetric != null) {
                            MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(
                                    METRICS_SOURCE_NAME, errorMetric, 1L);
                        }

                        ErrorDialogFragment errorDialog = ErrorDialogFragment.newGenericErrorInstance();
                        errorDialog.show(getFragmentManager(), PreviewPhotoFragment.this);
                    }
                });
                break;
        }
    }

    /**
     * Glide's disk cache is turned off because the source is already the local cache file.
     */
    private void loadFullResolution() {
        BitmapRequestBuilder<File, Bitmap> glideBuilder =
                Glide.with(ApplicationScope.mContext)
                        .load(mFullResolutionFile)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE);

        // The listener is created on the first call and reused by later ones.
        if (mGlideRequestListener == null) {
            mGlideRequestListener = new RequestListener<File, Bitmap>() {
                @Override
                public final boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
                    Log.e(TAG, "glide.request.RequestListener#onException: ", e);

                    runWhenUserVisible(new Runnable() {
                        @Override
                        public final void run() {
                            ErrorDialogFragment errorDialog = ErrorDialogFragment.newGenericErrorInstance();
                            errorDialog.show(getFragmentManager(), PreviewPhotoFragment.this);
                        }
                    });
                    // Returning true marks the failure as handled, so Glide does not also run the
                    // target's own failure handling; the user sees the error dialog instead.
                    return true;
                }

                @Override
                public final boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target,
                                                     boolean isFromMemoryCache, boolean isFirstResource) {
                    // Returning false lets Glide go on to call setResource on the target below.
                    return false;
                }
            };
        }

       glideBuilder.listener(mGlideRequestListener)
               .into(new ImageViewTarget<Bitmap>(mPhotoView) {
                   @Override
                   protected final void setResource(Bitmap resource) {
                       // The placeholder stays under the fading-in bitmap and is removed only in
                       // onAnimationEnd, so there is no blank moment between the two images.
                       mPhotoView.setImageBitmap(resource);
                       Animation fadeInAnimation = AnimationUtils.loadAnimation(ApplicationScope.mContext, R.anim.image_fade_in);
                       fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                           @Override
                           public final void onAnimationStart(Animation animation) {
                           }

                           @Override
                           public final void onAnimationEnd(Animation animation) {
                               mPlaceholderView.setVisibility(View.GONE);
                           }

                           @Override
                           public final void onAnimationRepeat(Animation animation) {
                           }
                       });
                       mPhotoView.setAnimation(fadeInAnimation);
                   }
               });
    }

    @Override
    public final void onProgress(float val) {
        if (mProgressBar != null) {
            // The fraction is scaled by 100 and rounded, so 0.426 becomes 43; the null check
            // covers progress that arrives before the view is created.
            mProgressBar.setProgress(Math.round(val * 100.f));
        }
    }

    @Override
    public final void onOKButtonClick() {
        // The dialogs' OK button closes the whole host activity, not just this preview.
        getActivity().finish();
    }

    /**
     * Created in loadFullResolution the first time it is needed.
     */
    private RequestListener<File, Bitmap> mGlideRequestListener;
}
