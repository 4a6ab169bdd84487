package com.amazon.drive.ui.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.ui.viewbinder.FolderViewBinder;
import com.amazon.drive.util.DrawableUtil;
import com.amazon.drive.util.Optional;

/**
 * Specialized {@link RecyclerViewHolder} for viewing folders in grid mode.
 */
public final class IconGridViewHolder extends RecyclerViewHolder implements FolderViewBinder.FolderViewHolder {

    private final ImageView mIconImageView;
    private final TextView mTitleTextView;
    private final ImageView mMultiselectImageView;
    private final ImageView mOverflowImageView;
    private final Drawable mMultiselectBackground;
    private final Drawable mDefaultBackground;

    /**
     * Binds a new grid view/view holder to the given views.
     *
     * @param view The concrete view model to bind to.
     */
    public IconGridViewHolder(View view) {
        super(view);
        // Views are looked up once per holder, so a recycled holder is rebound without further
        // findViewById calls.
        mIconImageView = (ImageView) view.findViewById(R.id.folder_icon);
        mTitleTextView = (TextView) view.findViewById(R.id.folder_name);
        mMultiselectImageView = (ImageView) view.findViewById(R.id.multiselect_icon);
        mOverflowImageView = (ImageView) view.findViewById(R.id.overflow_button);
        // Both backgrounds are loaded once and returned by getters, so a caller can switch between
        // them without reloading.
        mMultiselectBackground = DrawableUtil.getDrawable(
                R.drawable.grid_item_multiselect_background_selector);
        mDefaultBackground = DrawableUtil.getDrawable(R.drawable.grid_item_background_selector);
    }

    /**
     * Resets the views in the view holder.
     */
    @Override
    public final void clear() {
        // Only the check mark is hidden here; icon, title and overflow keep whatever the last bind
        // set on them.
        mMultiselectImageView.setVisibility(View.GONE);
    }

    @Override
    public final ImageView getIconImageView() {
        return mIconImageView;
    }

    @Override
    public final TextView getTitleTextView() {
        return mTitleTextView;
    }

    @Override
    public final Optional<TextView> getSubTextView() {
        // Grid folder cells have no sub text line, so callers must handle the absent case.
        return Optional.absent();
    }

    @Override
    public final ImageView getOverflowImageView() {
        return mOverflowImageView;
    }

    /**
     * Returns the {@link ImageView} of the leading check mark so that we can control visibility
     *
     * @return the leading check mark {@link ImageView}.
     */
    @Override
    public final Optional<ImageView> getMultiselectIcon() {
        // Always present here, unlike the sub text view.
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
