/*
 * Base for row binders: it keeps the view holder and an overflow menu id that defaults to the
 * no-overflow menu. bind fills a row and clear releases it.
 */
package com.amazon.drive.ui.viewbinder;

import com.amazon.drive.R;
import com.amazon.drive.ui.viewholder.ViewHolder;

public abstract class ViewBinder<VH extends ViewHolder> {
    protected VH mViewHolder;
    protected int mOverflowMenu;

    public ViewBinder(final VH viewHolder) {
        this.mViewHolder = viewHolder;
        mOverflowMenu = R.menu.menu_no_overflow;
    }

    public abstract void bind(final Object data);

    public abstract void clear();
}
