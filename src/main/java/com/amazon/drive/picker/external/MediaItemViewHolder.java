/*
 * Caches a media row's base view, thumbnail, name, date and selection icon, and holds the item
 * view model and selection listener currently bound to the row.
 */
package com.amazon.drive.picker.external;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.ui.viewholder.BindableViewHolder;

/*package*/
final class MediaItemViewHolder extends BindableViewHolder<LocalMediaItemViewModel> {

  final View base;
  final ImageView thumbnail;
  final TextView name;
  final TextView modifiedDate;
  final ImageView selectionIcon;
  LocalMediaItemViewModel viewModel;
  LocalMediaItemViewModel.SelectedListener listener;

  MediaItemViewHolder(View itemView) {
    super(itemView);
    base = itemView;
    thumbnail = (ImageView) itemView.findViewById(R.id.node_thumbnail);
    name = (TextView) itemView.findViewById(R.id.node_name);
    modifiedDate = (TextView) itemView.findViewById(R.id.node_date);
    selectionIcon = (ImageView) itemView.findViewById(R.id.section_selection_icon);
  }

  @Override
  public final void clear() {
    // Unbinding removes the listener from the view model and then closes it; viewModel must be set
    // before clear() is called, or a NullPointerException is thrown.
    viewModel.selectedListeners.remove(listener);
    viewModel.close();
  }
}
