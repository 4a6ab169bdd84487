package com.amazon.drive.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amazon.drive.multiselect.MultiselectManager;

/**
 * Base {@link RecyclerView.ViewHolder}. Serves as a container.
 */
public abstract class RecyclerViewHolder
        extends RecyclerView.ViewHolder
        implements MultiselectManager.MultiselectViewHolder, ViewHolder {

    /**
     * Initializes a base recycling view holder. A recycling view holder keeps references to a
     * row's views.
     *
     * @param view The concrete view holder to bind to.
     */
    public RecyclerViewHolder(View view) {
        // Adds no state; it only joins RecyclerView.ViewHolder with the multiselect and clear()
        // contracts that subclasses implement.
        super(view);
    }
}
