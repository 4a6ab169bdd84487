/*
 * Holds the views of one section row in the picker: the root view, its text and its selection
 * icon. It also holds the view model and selection listener tied to the row while it is bound.
 */
package com.amazon.drive.picker.external;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.ui.viewholder.BindableViewHolder;

final class SectionViewHolder extends BindableViewHolder<SingleTextSectionViewModel> {
    final View base;
    final TextView text;
    final ImageView selectionIcon;

    /**
     * Listener registered with the view model's selected listeners. It is removed again in {@link #clear()}.
     */
    SingleTextSectionViewModel.SelectedListener listener;
    SingleTextSectionViewModel viewModel;

    SectionViewHolder(View view) {
        super(view);
        this.base = view;
        this.text = (TextView) view.findViewById(R.id.section_text);
        this.selectionIcon = (ImageView) view.findViewById(R.id.section_selection_icon);
    }

    @Override
    public final void clear() {
        // Detaches this row's listener so later selection changes of the view model stop updating
        // these views; this assumes viewModel was set when the row was bound.
        viewModel.selectedListeners.remove(listener);
    }
}
