/*
 * Click handler that toggles one media item's selection: it asks the view model whether the item
 * is selected, then deselects or selects it in the shared multi-selector.
 */
package com.amazon.drive.picker.external;

import android.view.View;

final class LocalMediaItemViewModel$1 implements View.OnClickListener {
    final LocalMediaItemViewModel viewModel;

    LocalMediaItemViewModel$1(LocalMediaItemViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onClick(View view) {
        if (this.viewModel.isSelected()) {
            this.viewModel.multiSelector.deselect(this.viewModel.localMediaItem);
        } else {
            this.viewModel.multiSelector.select(this.viewModel.localMediaItem);
        }
    }
}
