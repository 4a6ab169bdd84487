/*
 * Handles a tap on a section row. It records a bulk checkbox metric, toggles the section's
 * selection in the section selector, and then gives every child media item of the section the same
 * new state in the item selector.
 */
package com.amazon.drive.picker.external;

import android.view.View;

import com.amazon.drive.metric.business.BusinessMetric;

/**
 * Click Listener used by Sections.
 */
final class SingleTextSectionViewModel$1 implements View.OnClickListener {
    final SingleTextSectionViewModel viewModel;

    /**
     * Constructor.
     *
     * @param singleTextSectionViewModel View Model for single text section.
     */
    SingleTextSectionViewModel$1(SingleTextSectionViewModel singleTextSectionViewModel) {
        this.viewModel = singleTextSectionViewModel;
    }

    @Override
    public final void onClick(View view) {
        this.viewModel.businessMetricReporter.recordEvent(SingleTextSectionViewModel.METRIC_SOURCE,
                BusinessMetric.BulkCheckBox);
        // The new state is the inverse of the current one. For example, an unselected section with
        // three children ends up selected, and all three children are selected too.
        boolean selected = !this.viewModel.isSelected();
        if (selected) {
            this.viewModel.sectionMultiSelector.select(this.viewModel.singleTextSection);
        } else {
            this.viewModel.sectionMultiSelector.deselect(this.viewModel.singleTextSection);
        }
        // Each child change fires the view model's child listener, which updates its count of
        // selected children.
        for (LocalMediaItem kidItem : this.viewModel.sectionChildren) {
            if (selected) {
                this.viewModel.localMediaItemMultiSelector.select(kidItem);
            } else {
                this.viewModel.localMediaItemMultiSelector.deselect(kidItem);
            }
        }
    }
}
