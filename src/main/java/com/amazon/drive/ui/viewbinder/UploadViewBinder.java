/*
 * Fills an upload row from a cursor row and keeps it live by listening to the upload service. bind
 * reads the upload's id, file URI, state, size and blocker flags. It then shows the file name, a
 * placeholder, a local thumbnail for photos and videos, a readable status line, and a state icon
 * with a progress bar. Progress, completion and sidelining events for the same upload id update
 * the bar or the overflow menu. clear removes the binder from the service's listeners and stops
 * the thumbnail loader, undoing what bind set up.
 */
package com.amazon.drive.ui.viewbinder;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.ui.FileContentTypeMapper;
import com.amazon.drive.ui.FileIconMapper;
import com.amazon.drive.ui.ThumbnailLoader;
import com.amazon.drive.ui.viewholder.ViewHolder;
import com.amazon.drive.util.Optional;
import com.amazon.mixtape.upload.OnUploadRequestStateChangeListener;
import com.amazon.mixtape.upload.UploadErrorCode;
import com.amazon.mixtape.upload.UploadRequest;
import com.amazon.mixtape.upload.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class UploadViewBinder extends ViewBinder<UploadViewBinder.UploadViewHolder> implements OnUploadRequestStateChangeListener {

    private static final String TAG = UploadViewBinder.class.toString();

    private static final String METRIC_SOURCE = UploadViewBinder.class.getSimpleName();

    /**
     * Colors are read when the class loads, so the application context must already be set.
     */
    private static final int SUBTITLE_COLOR = ContextCompat.getColor(ApplicationScope.mContext, R.color.itemInfoColor);
    private static final int SUBTITLE_ERROR_COLOR = ContextCompat.getColor(ApplicationScope.mContext, R.color.itemErrorColor);

    // Readable upload state messages
    private static final Map<UploadRequest.State, String> DEFAULT_READABLE_UPLOAD_STATE = new HashMap<>();
    private static final String INSUFFICIENT_STORAGE_BLOCKER_UPLOAD_STATE_FORMAT;
    private static final String WAN_BLOCKER_UPLOAD_STATE;

    static {
        DEFAULT_READABLE_UPLOAD_STATE.put(UploadRequest.State.STARTED, ApplicationScope.mContext.getString(R.string.folders_list_item_upload_uploading));
        DEFAULT_READABLE_UPLOAD_STATE.put(UploadRequest.State.QUEUED, ApplicationScope.mContext.getString(R.string.folders_list_item_upload_queued));
        DEFAULT_READABLE_UPLOAD_STATE.put(UploadRequest.State.BLOCKED, ApplicationScope.mContext.getString(R.string.folders_list_item_upload_queued));
        DEFAULT_READABLE_UPLOAD_STATE.put(UploadRequest.State.SIDELINED, ApplicationScope.mContext.getString(R.string.folders_list_item_upload_failed));
        INSUFFICIENT_STORAGE_BLOCKER_UPLOAD_STATE_FORMAT = ApplicationScope.mContext.getString(R.string.folders_list_item_upload_quota_failure);
        WAN_BLOCKER_UPLOAD_STATE = ApplicationScope.mContext.getString(R.string.folders_list_item_wan_blocked);
    }

    /**
     * These hold the last bound row. Listener callbacks compare against mUploadId, and the
     * overflow click reads these fields when tapped.
     */
    private int mUploadId;
    private Uri mFileUri;
    private UploadRequest.State mUploadState;
    private long mFileSize;
    private boolean mIsBlockedForStorage;
    private boolean mIsBlockedForWAN;
    private String mExtension;
    public UploadService mUploadService;
    /**
     * Stays absent when the view holder has no thumbnail view, so clear and bind skip the loader
     * in that case.
     */
    private Optional<ThumbnailLoader> mThumbnailLoader = Optional.absent();
    private final InlineOverflowClickListener.Upload inlineOverflowClickListener;
    private MetricsReporter mMetricsReporter;

    public UploadViewBinder(final UploadService uploadService,
                            final UploadViewHolder viewHolder,
                            final int overflowMenu,
                            final ThumbnailLoader thumbnailLoader,
                            final InlineOverflowClickListener.Upload inlineOverflowClickListener) {
        super(viewHolder);
        this.mUploadService = uploadService;
        this.inlineOverflowClickListener = inlineOverflowClickListener;
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);

        if (mViewHolder.getUploadThumbnailImageView().mHasValue) {
            this.mThumbnailLoader = Optional.of(thumbnailLoader);
        }

        this.mOverflowMenu = overflowMenu;
    }

    public interface UploadViewHolder extends ViewHolder {
        void setPlaceholder(FileIconMapper.IconType iconType);

        ImageView getIconImageView();

        Optional<ImageView> getUploadThumbnailImageView();

        Optional<TextView> getSubTextView();

        TextView getTitleTextView();

        ImageView getOverflowImageView();

        ProgressBar getProgressBar();

        Optional<View> getIconBackgroundView();

        void setErrorTextColor(int color);
    }

    @Override
    public final void clear() {
        // A null service means bind never registered the binder, so there is nothing to remove.
        if (mUploadService != null) {
            mUploadService.removeOnUploadStateChangeListener(this);
        }

        if (mThumbnailLoader.mHasValue) {
            mThumbnailLoader.get().clear();
        }
    }

    @Override
    public final void bind(final Object data) {
        final Cursor cursor = (Cursor) data;
        // valueOf throws IllegalArgumentException if the state column does not name an
        // UploadRequest.State constant.
        mUploadId = cursor.getInt(cursor.getColumnIndex("_id"));
        mFileUri = Uri.parse(cursor.getString(cursor.getColumnIndex("file_uri")));
        mUploadState = UploadRequest.State.valueOf(cursor.getString(cursor.getColumnIndex("state")));
        mFileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
        // Blocker columns are integer flags, and only the value 1 counts as set.
        mIsBlockedForStorage = cursor.getInt(cursor.getColumnIndex("has_insufficient_storage_blocker")) == 1;
        // The URI's last path segment serves as the displayed name, and its extension drives the
        // icon and thumbnail choice. For example, IMG_1.JPG gives JPG.
        final String fileName = mFileUri.getLastPathSegment();
        mExtension = FilenameUtils.getExtension(fileName);
        mIsBlockedForWAN = cursor.getInt(cursor.getColumnIndex("has_wan_blocker")) == 1;

        if (mUploadService != null) {
            // From here on the binder receives upload events, and clear is what removes it again.
            mUploadService.addOnUploadStateChangeListener(this);
        }

        final FileIconMapper.IconType iconType = FileIconMapper.getIconType(mExtension);
        mViewHolder.setPlaceholder(iconType);

        if (mViewHolder.getIconBackgroundView().mHasValue) {
            mViewHolder.getIconBackgroundView().get().setBackgroundResource(iconType.backgroundColorId);
        }

        // Both checks hold together only when a thumbnail view exists, since the constructor sets
        // the loader only then.
        if (mThumbnailLoader.mHasValue && mViewHolder.getUploadThumbnailImageView().mHasValue) {
            final FileContentTypeMapper.ContentType type = FileContentTypeMapper.getContentType(mExtension);
            if (type == FileContentTypeMapper.ContentType.PHOTO || type == FileContentTypeMapper.ContentType.VIDEO) {
                final ThumbnailLoader loader = mThumbnailLoader.get();
                final File file = new File(mFileUri.getPath());
                final ImageView thumbnailView = mViewHolder.getUploadThumbnailImageView().get();
                // Thumbnails of uploads come from the local file
                loader.mSourceType = ThumbnailLoader.SourceType.Local;
                loader.mThumbnail = thumbnailView;
                loader.load(file.getPath(), thumbnailView, Optional.absent());
            }
        }

        mViewHolder.getTitleTextView().setText(fileName);

        if (mViewHolder.getSubTextView().mHasValue) {
            mViewHolder.getSubTextView().get().setText(getReadableUploadState());
        }

        final ProgressBar progressBar = mViewHolder.getProgressBar();

        setUpOverflow();

        // Update the icon, progress and text color based on the status
        if (mUploadState == UploadRequest.State.STARTED) {
            setIcon(R.drawable.upload_active);
            progressBar.setVisibility(View.VISIBLE);
            mViewHolder.setErrorTextColor(SUBTITLE_COLOR);
        } else if (mUploadState == UploadRequest.State.BLOCKED || mUploadState == UploadRequest.State.SIDELINED) {
            setIcon(R.drawable.upload_error);
            progressBar.setVisibility(View.INVISIBLE);
            mViewHolder.setErrorTextColor(SUBTITLE_ERROR_COLOR);
        } else {
            setIcon(R.drawable.upload_waiting);
            progressBar.setVisibility(View.INVISIBLE);
            mViewHolder.setErrorTextColor(SUBTITLE_COLOR);
        }
    }

    /**
     * Storage blocking wins over WAN blocking, which wins over the per-state text. With the
     * storage blocker set and mFileSize 1536000, byteCountToDisplaySize rounds down to "1 MB" and
     * that text fills the format string. An unmapped state returns null.
     */
    private String getReadableUploadState() {
        final String readableUploadState;
        if (mIsBlockedForStorage) {
            String displayableSize = FileUtils.byteCountToDisplaySize(mFileSize);
            readableUploadState = String.format(INSUFFICIENT_STORAGE_BLOCKER_UPLOAD_STATE_FORMAT, displayableSize);
        } else if (mIsBlockedForWAN) {
            readableUploadState = WAN_BLOCKER_UPLOAD_STATE;
        } else {
            readableUploadState = DEFAULT_READABLE_UPLOAD_STATE.get(mUploadState);
        }
        return readableUploadState;
    }

    @Override
    public final void onQueued(final UploadRequest uploadRequest) {
        /* NO ACTION */
    }

    @Override
    public final void onUploadProgressUpdate(final UploadRequest uploadRequest, final long upload, final long total) {
        // Events for any upload other than the bound one are ignored.
        if (uploadRequest.mId != mUploadId) {
            return;
        }

        // Progress is scaled to the full int range. For upload 50 of total 200, 0.25 times
        // Integer.MAX_VALUE gives 536870911 after truncation. A zero total gives NaN or infinity,
        // which cast to 0 or Integer.MAX_VALUE.
        final int PROGRESS_MAX_VALUE = Integer.MAX_VALUE;
        final int uploadedProgress = (int) ((double) upload / total * PROGRESS_MAX_VALUE);

        final ProgressBar progressBar = mViewHolder.getProgressBar();
        progressBar.setMax(PROGRESS_MAX_VALUE);
        progressBar.setProgress(uploadedProgress);
    }

    @Override
    public final void onUploadCompleted(final UploadRequest uploadRequest, final NodeExtended nodeExtended) {
        if (uploadRequest.mId != mUploadId) {
            return;
        }

        // GONE rather than INVISIBLE, so the bar frees its layout space once the upload finishes.
        mViewHolder.getProgressBar().setVisibility(View.GONE);
    }

    @Override
    public final void onUploadBlocked(final UploadRequest uploadRequest, final Set<String> blockerTypes) {
        /* NO ACTION */
    }

    @Override
    public final void onUploadSidelined(final UploadRequest uploadRequest, final UploadErrorCode errorCode) {
        if (uploadRequest.mId != mUploadId) {
            return;
        }

        // Marks the row as failed and rebuilds the overflow so that retry and delete become
        // available.
        mUploadState = UploadRequest.State.SIDELINED;
        setUpOverflow();
    }

    private void setIcon(final int iconId) {
        final ImageView uploadIconImageView = mViewHolder.getIconImageView();
        uploadIconImageView.setImageResource(iconId);
        uploadIconImageView.setVisibility(View.VISIBLE);
    }

    private void setUpOverflow() {
        final ImageView overflow = mViewHolder.getOverflowImageView();
        final ArrayList<Integer> removedMenuItems = new ArrayList<>();

        // Retry, delete and upgrade are offered only for BLOCKED or SIDELINED uploads.
        final boolean itemHasError = mUploadState == UploadRequest.State.SIDELINED || mUploadState == UploadRequest.State.BLOCKED;

        if (!itemHasError) {
            removedMenuItems.addAll(Arrays.asList(new Integer[]{
                    R.id.upgrade_action,
                    R.id.upload_retry_action,
                    R.id.upload_delete_action
            }));
        }

        // Upgrade also requires the storage blocker, so without an error it can appear twice in
        // the list.
        if (!mIsBlockedForStorage) {
            removedMenuItems.add(R.id.upgrade_action);
        }

        overflow.setVisibility(View.VISIBLE);
        overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // The status text is recomputed at click time, so it reflects a state changed by
                // onUploadSidelined.
                inlineOverflowClickListener.onOverflowClick(
                        mUploadService,
                        mUploadId,
                        mFileUri.getPath(),
                        getReadableUploadState(),
                        mOverflowMenu,
                        removedMenuItems);
            }
        });
    }
}
