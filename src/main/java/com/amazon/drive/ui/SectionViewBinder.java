/*
 * Binds a recents section header to its row by putting the header's dateModified text into the
 * holder's label.
 */
package com.amazon.drive.ui;

import com.amazon.drive.recents.RecentsSectionHeader;
import com.amazon.drive.ui.viewbinder.ViewBinder;

final class SectionViewBinder extends ViewBinder<SectionViewHolder>
{
    private final SectionViewHolder viewHolder;

    public SectionViewBinder (final SectionViewHolder holder) {
        super(holder);
        viewHolder = holder;
    }

    @Override
    public final void bind (final Object item) {
        // The item must be a RecentsSectionHeader; any other type fails this cast.
        final RecentsSectionHeader sectionHeader = (RecentsSectionHeader)item;
        viewHolder.sectionText.setText(sectionHeader.dateModified);
    }

    /**
     * Section rows hold nothing to release, so clearing does nothing.
     */
    @Override
    public final void clear() {
    }
}
