/*
 * Holds the single text label of a recents section header row and opts that row out of multiselect
 * styling: it has no multiselect icon and no multiselect or default background.
 */
package com.amazon.drive.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.ui.viewholder.RecyclerViewHolder;
import com.amazon.drive.util.Optional;

final class SectionViewHolder extends RecyclerViewHolder {

    final TextView sectionText;

    public SectionViewHolder (final View view) {
        super(view);
        // The label is looked up once here so binders can set its text without searching the view
        // again.
        sectionText = (TextView)view.findViewById(R.id.section_text);
    }

    @Override
    public final void clear() {
    }

    @Override
    public final Optional<ImageView> getMultiselectIcon() {
        // Section headers can't be selected, so there is no selection icon to show.
        return Optional.absent();
    }

    @Override
    public final Drawable getMultiselectBackground() {
        return null;
    }

    @Override
    public final Drawable getDefaultBackground() {
        return null;
    }
}
