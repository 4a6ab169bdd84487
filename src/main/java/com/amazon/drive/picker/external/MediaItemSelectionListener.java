/*
 * Keeps one list row's look in step with its item view model: on each selection change it
 * reapplies the background tint and shows or hides the selection icon and sets its selected state.
 */
package com.amazon.drive.picker.external;

import android.support.v4.view.ViewCompat;
import android.view.View;

/*package*/
final class MediaItemSelectionListener implements LocalMediaItemViewModel.SelectedListener {

  final MediaItemViewHolder holder;

  final LocalMediaItemViewModel viewModel;

  MediaItemSelectionListener(MediaItemViewHolder holder, LocalMediaItemViewModel viewModel) {
    this.holder = holder;
    this.viewModel = viewModel;
  }

  @Override
  public final void onChange() {
    ViewCompat.setBackgroundTintList(holder.base, viewModel.getBackgroundTint());
    // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
    // selection changes.
    holder.selectionIcon.setVisibility(viewModel.isSelected() ? View.VISIBLE : View.INVISIBLE);
    holder.selectionIcon.setSelected(viewModel.isSelected());
  }
}
