package com.amazon.drive.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Factors out the data binding from view binding in RecyclerView.ViewHolder objects.
 *
 * The type parameter names the kind of item bound to the holder.
 */
public abstract class BindableViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Only hands the item view to RecyclerView.ViewHolder; binding an item of type T is left to
     * subclasses.
     */
    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Reset anything that holder has altered on the underlying view.
     */
    public void clear() {
    }
}
