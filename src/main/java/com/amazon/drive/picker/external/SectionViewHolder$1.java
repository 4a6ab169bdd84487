package com.amazon.drive.picker.external;

import android.support.v4.view.ViewCompat;

/**
 * Updates the section view when the section's selection state changes.
 */
final class SectionViewHolder$1 implements SingleTextSectionViewModel.SelectedListener {
    final SectionViewHolder holder;
    final SingleTextSectionViewModel viewModel;

    /**
     * @param sectionViewHolder View holder whose views are updated.
     * @param singleTextSectionViewModel Section ViewModel.
     */
    SectionViewHolder$1(SectionViewHolder sectionViewHolder, SingleTextSectionViewModel singleTextSectionViewModel) {
        this.holder = sectionViewHolder;
        this.viewModel = singleTextSectionViewModel;
    }

    @Override
    public final void onChange() {
        // ViewCompat applies the tint on platform versions without View.setBackgroundTintList.
        ViewCompat.setBackgroundTintList(this.holder.base, this.viewModel.getBackgroundTint());
        this.holder.selectionIcon.setSelected(this.viewModel.isSelected());
    }
}
