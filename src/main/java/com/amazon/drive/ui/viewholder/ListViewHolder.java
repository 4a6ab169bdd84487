package com.amazon.drive.ui.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.ui.FileIconMapper;
import com.amazon.drive.ui.viewbinder.FileViewBinder;
import com.amazon.drive.ui.viewbinder.FolderViewBinder;
import com.amazon.drive.ui.viewbinder.UploadViewBinder;
import com.amazon.drive.util.DrawableUtil;
import com.amazon.drive.util.Optional;

/**
 * Specialized {@link RecyclerViewHolder} for viewing in list mode.
 */
public final class ListViewHolder extends RecyclerViewHolder
        implements FileViewBinder.FileViewHolder, FolderViewBinder.FolderViewHolder,
        UploadViewBinder.UploadViewHolder {

    /** The view for the node's name. */
    private final TextView mTitleTextView;

    /** The view for the node's last modified date. */
    private final TextView mSubTextView;

    /**
     * The image shown as a placeholder.
     */
    private final ImageView mPlaceholderImageView;

    /** The view for a thumbnail. */
    private final ImageView mThumbnailImageView;

    /** The video overlay over a video thumbnail. */
    private final ImageView mVideoOverlay;

    /** The image view for the overflow icon. */
    public final ImageView mOverflowImageView;

    /** The {@link ProgressBar} used to indicate upload progress. */
    private final ProgressBar mProgressBar;

    private final ImageView mMultiselectImageView;

    private final Drawable mMultiselectBackground;
    private final Drawable mDefaultBackground;

    /**
     * Binds a new list view/view holder to the given views.
     *
     * @param view The concrete view model to bind to.
     */
    public ListViewHolder(View view) {
        super(view);
        // These ids must exist in the inflated list layout; findViewById returns null for a
        // missing id and the cast does not catch it.
        mTitleTextView = (TextView) view.findViewById(R.id.node_name);
        mSubTextView = (TextView) view.findViewById(R.id.node_date);
        mPlaceholderImageView = (ImageView) view.findViewById(R.id.node_icon);
        mThumbnailImageView = (ImageView) view.findViewById(R.id.node_thumbnail);
        mVideoOverlay = (ImageView) view.findViewById(R.id.node_video_overlay);
        mOverflowImageView = (ImageView) view.findViewById(R.id.overflow_button);
        mProgressBar = (ProgressBar) view.findViewById(R.id.upload_progress);
        mMultiselectImageView = (ImageView) view.findViewById(R.id.section_selection_icon);
        // Loaded once per holder so the binder can swap between the multiselect and default row
        // backgrounds.
        mMultiselectBackground = DrawableUtil.getDrawable(
                R.drawable.list_item_multiselect_background_selector);
        mDefaultBackground = DrawableUtil.getDrawable(R.drawable.list_item_background_selector);
    }

    /**
     * Resets the views in the view holder.
     */
    @Override
    public final void clear() {
        // After a reset, thumbnail, placeholder, overlay, progress bar and overflow are all GONE,
        // so each bind must show only what it needs. Images are dropped so a recycled row does not
        // briefly show the previous item's picture.
        mThumbnailImageView.setVisibility(View.GONE);
        mThumbnailImageView.setImageBitmap(null);
        mPlaceholderImageView.setVisibility(View.GONE);
        mPlaceholderImageView.setImageBitmap(null);
        mVideoOverlay.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        // The multiselect check mark is not touched in this reset, unlike in the grid holders.
        mOverflowImageView.setVisibility(View.GONE);
    }

    @Override
    public final void setPlaceholder(final FileIconMapper.IconType iconType) {
        // Uses the list-sized drawable of the icon type; the grid holder reads gridDrawableId from
        // the same type.
        mPlaceholderImageView.setImageResource(iconType.listDrawableId);
        mPlaceholderImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public final TextView getTitleTextView() {
        return mTitleTextView;
    }

    @Override
    public final Optional<TextView> getSubTextView() {
        return Optional.of(mSubTextView);
    }

    @Override
    public final ImageView getThumbnailImageView() {
        return mThumbnailImageView;
    }

    @Override
    public final Optional<View> getIconBackgroundView() {
        // List rows have no icon background view.
        return Optional.absent();
    }

    @Override
    public final ImageView getVideoOverlay() {
        return mVideoOverlay;
    }

    @Override
    public final ImageView getOverflowImageView() {
        return mOverflowImageView;
    }

    @Override
    public final ProgressBar getProgressBar() {
        return mProgressBar;
    }

    /**
     * When showing the icon for a folder we can reuse the placeholder image view.
     *
     * @return The {@link ImageView} which holds the icon.
     */
    @Override
    public final ImageView getIconImageView() {
        // Folder icons and file placeholders share one ImageView, so binding one replaces the
        // other.
        return mPlaceholderImageView;
    }

    @Override
    public final Optional<ImageView> getUploadThumbnailImageView() {
        // Upload previews have no separate view in list mode.
        return Optional.absent();
    }

    @Override
    public final void setErrorTextColor(int colorResolvedId) {
        // The value goes straight to setTextColor, so it must be a resolved color, not a resource
        // id. In list mode the error color is on the date line, leaving the title unchanged.
        mSubTextView.setTextColor(colorResolvedId);
    }

    /**
     * Returns the {@link ImageView} of the leading check mark so that we can control visibility
     *
     * @return the leading check mark {@link ImageView}.
     */
    @Override
    public final Optional<ImageView> getMultiselectIcon() {
        return Optional.of(mMultiselectImageView);
    }

    @Override
    public final Drawable getMultiselectBackground() {
        return mMultiselectBackground;
    }

    @Override
    public final Drawable getDefaultBackground() {
        return mDefaultBackground;
    }
}
