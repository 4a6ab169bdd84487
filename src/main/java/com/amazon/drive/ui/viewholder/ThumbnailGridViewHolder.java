package com.amazon.drive.ui.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.ui.FileIconMapper;
import com.amazon.drive.ui.viewbinder.FileViewBinder;
import com.amazon.drive.ui.viewbinder.UploadViewBinder;
import com.amazon.drive.util.DrawableUtil;
import com.amazon.drive.util.Optional;

/**
 * Specialized {@link RecyclerViewHolder} for viewing in grid mode and displaying thumbnails.
 */
public final class ThumbnailGridViewHolder extends RecyclerViewHolder
        implements FileViewBinder.FileViewHolder, UploadViewBinder.UploadViewHolder {

    /** The view for the node's name. */
    private final TextView mTitleTextView;

    /**
     * The image shown as a placeholder.
     */
    private final ImageView mPlaceholderImageView;

    /** The image view for the upload icon. */
    private final ImageView mIconImageView;

    /** The {@link ProgressBar} used to indicate upload progress. */
    private final ProgressBar mProgressBar;

    /** The image view for the overflow icon. */
    private final ImageView mOverflowImageView;

    /** A view for the grid thumbnail. */
    private final ImageView mThumbnailImageView;

    /** The video overlay over a video thumbnail. */
    private final ImageView mVideoOverlay;

    /** The background view for the file icons. */
    private final Optional<View> mIconBackgroundView;

    private final ImageView mMultiselectImageView;

    private final Drawable mMultiselectBackground;
    private final Drawable mDefaultBackground;

    /**
     * Binds a new grid view/view holder to the given views.
     *
     * @param view The concrete view model to bind to.
     */
    public ThumbnailGridViewHolder(View view) {
        super(view);
        mTitleTextView = (TextView) view.findViewById(R.id.node_name);
        // These ids must exist in the inflated grid layout; findViewById returns null for a
        // missing id.
        mPlaceholderImageView = (ImageView) view.findViewById(R.id.placeholder_icon);
        mIconImageView = (ImageView) view.findViewById(R.id.upload_icon);
        mProgressBar = (ProgressBar) view.findViewById(R.id.upload_progress);
        mOverflowImageView = (ImageView) view.findViewById(R.id.overflow_button);
        mThumbnailImageView = (ImageView) view.findViewById(R.id.grid_thumbnail);
        mVideoOverlay = (ImageView) view.findViewById(R.id.video_overlay);
        // Always wrapped as present here; the list holder returns absent instead.
        mIconBackgroundView = Optional.of(view.findViewById(R.id.grid_icon_background));
        mMultiselectImageView = (ImageView) view.findViewById(R.id.multiselect_icon);
        // Same selectors as the folder grid holder, so file and folder cells match in both modes.
        mMultiselectBackground = DrawableUtil.getDrawable(
                R.drawable.grid_item_multiselect_background_selector);
        mDefaultBackground = DrawableUtil.getDrawable(R.drawable.grid_item_background_selector);
    }

    /**
     * Resets the views in the view holder.
     */
    @Override
    public final void clear() {
        // Any running animation is cancelled before hiding, so it cannot keep drawing on a cell
        // that is about to show another item.
        mThumbnailImageView.clearAnimation();
        // INVISIBLE rather than GONE keeps the thumbnail and placeholder taking layout space, so
        // an empty cell does not collapse; the list holder uses GONE instead.
        mThumbnailImageView.setVisibility(View.INVISIBLE);
        mThumbnailImageView.setImageBitmap(null);
        mPlaceholderImageView.setVisibility(View.INVISIBLE);
        mPlaceholderImageView.setImageBitmap(null);
        // The upload icon and progress bar are GONE until an upload bind shows them again.
        mIconImageView.setVisibility(View.GONE);
        mIconImageView.setImageBitmap(null);
        mProgressBar.setVisibility(View.GONE);
        // The overlay is cancelled like the thumbnail so both stay in step on a recycled cell.
        mVideoOverlay.clearAnimation();
        mVideoOverlay.setVisibility(View.GONE);
        mMultiselectImageView.setVisibility(View.GONE);
    }

    @Override
    public final ImageView getIconImageView() {
        return mIconImageView;
    }

    @Override
    public final void setPlaceholder(final FileIconMapper.IconType iconType) {
        // Uses the grid-sized drawable of the icon type; the list holder uses listDrawableId.
        mPlaceholderImageView.setImageResource(iconType.gridDrawableId);
        mPlaceholderImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public final ImageView getThumbnailImageView() {
        return mThumbnailImageView;
    }

    @Override
    public final Optional<View> getIconBackgroundView() {
        return mIconBackgroundView;
    }

    @Override
    public final ImageView getVideoOverlay() {
        return mVideoOverlay;
    }

    @Override
    public final TextView getTitleTextView() {
        return mTitleTextView;
    }

    @Override
    public final Optional<TextView> getSubTextView() {
        return Optional.absent();
    }

    @Override
    public final ImageView getOverflowImageView() {
        return mOverflowImageView;
    }

    @Override
    public final ProgressBar getProgressBar() {
        return mProgressBar;
    }

    @Override
    public final Optional<ImageView> getUploadThumbnailImageView() {
        // Uploads reuse the grid thumbnail view for their preview, so upload and file binds write
        // to the same ImageView.
        return Optional.of(mThumbnailImageView);
    }

    @Override
    public final void setErrorTextColor(int colorResolvedId) {
        // Grid cells have no sub text, so the error color goes on the title. The value must be a
        // resolved color, not a resource id.
        mTitleTextView.setTextColor(colorResolvedId);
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
