/*
 * Binds a fulfillment center's entries to recycler rows, drawing media items as thumbnail rows and
 * sections as single-text rows. The row type chosen in getItemViewType decides which holder
 * onCreateViewHolder inflates, and onBindViewHolder checks that the entry and the holder still
 * agree before binding. Each bind builds a fresh view model that ties the row to a shared
 * multi-selector and hooks the row's click to toggle selection. It paints the tint and selection
 * icon from the current state and adds a listener on the view model for later changes.
 */
package com.amazon.drive.picker.external;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.IntDef;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amazon.drive.R;
import com.amazon.drive.fulfillmentCenter.FulfillmentCenter;
import com.amazon.drive.fulfillmentCenter.FulfillmentCenterAdapter;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.model.SingleTextSection;
import com.amazon.drive.multiselect.MultiSelector;
import com.amazon.drive.sections.Section;
import com.amazon.drive.ui.viewholder.BindableViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.MediaStoreSignature;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormat;

final class LocalMediaAdapter extends FulfillmentCenterAdapter {

    private final Resources resources;
    private final MultiSelector<LocalMediaItem> localMediaItemMultiSelector;
    private final MultiSelector<SingleTextSection> sectionMultiSelector;
    private final BusinessMetricReporter businessMetricReporter;

    LocalMediaAdapter(final Resources resources,
                      final FulfillmentCenter fulfillmentCenter,
                      final MultiSelector<LocalMediaItem> localMediaItemMultiSelector,
                      final MultiSelector<SingleTextSection> sectionMultiSelector,
                      final BusinessMetricReporter businessMetricReporter) {
        super(fulfillmentCenter);
        this.localMediaItemMultiSelector = localMediaItemMultiSelector;
        this.sectionMultiSelector = sectionMultiSelector;
        this.resources = resources;
        this.businessMetricReporter = businessMetricReporter;
    }

    /**
     * Maps the entry at this position to a row type: a LocalMediaItem gives MEDIA_ITEM, any
     * Section gives SECTION, and any other type throws.
     */
    @Override
    public int getItemViewType(int position) {
        final Object object = fulfillmentCenter.get(position);
        if (object instanceof LocalMediaItem) {
            return ItemViewType.MEDIA_ITEM;
        } else if (object instanceof Section) {
            return ItemViewType.SECTION;
        }
        throw new RuntimeException("Unknown object to get viewType: " + object.getClass().getSimpleName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                      final int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        return getViewHolder(viewType, parent, layoutInflater);
    }

    private BindableViewHolder getViewHolder(final int viewType, final ViewGroup parent, final LayoutInflater layoutInflater) {
        switch (viewType) {
            case ItemViewType.MEDIA_ITEM:
                // Inflating with the parent but attach set to false gives the row layout params
                // from the parent without adding it, since RecyclerView attaches rows itself.
                return new MediaItemViewHolder(layoutInflater.inflate(
                        R.layout.folders_list_row, parent, false));
            case ItemViewType.SECTION:
                return new SectionViewHolder(layoutInflater.inflate(
                        R.layout.section_list_row, parent, false));
            default:
                throw new RuntimeException("Unknown viewType: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final BindableViewHolder bindableViewHolder = (BindableViewHolder) viewHolder;

        final Object object = this.fulfillmentCenter.get(position);

        // Both the entry type and the holder type must match, so a holder made for one kind bound
        // to an entry of the other kind throws below.
        if (object instanceof LocalMediaItem && bindableViewHolder instanceof MediaItemViewHolder) {
            bindMediaItemViewHolder((LocalMediaItem) object, (MediaItemViewHolder) bindableViewHolder);

        } else if (object instanceof Section && bindableViewHolder instanceof SectionViewHolder) {
            bindSectionViewHolder((Section) object, (SectionViewHolder) bindableViewHolder);

        } else {
            throw new RuntimeException("Unknown object(" + object.getClass().getSimpleName() + ") and viewHolder("
                    + bindableViewHolder.getClass().getSimpleName() + ") combination.");
        }
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder viewHolder) {
        final BindableViewHolder bindableViewHolder = (BindableViewHolder) viewHolder;
        // The base adapter handles the recycled holder first, then the holder clears its own
        // bindings.
        super.onViewRecycled(bindableViewHolder);

        bindableViewHolder.clear();
    }

    private void bindMediaItemViewHolder(final LocalMediaItem localMediaItem, final MediaItemViewHolder mediaItemViewHolder) {
        // A new view model is made on every bind, and its constructor registers it with the item
        // selector, so each bind adds one registration.
        final LocalMediaItemViewModel localMediaItemViewModel
                = new LocalMediaItemViewModel(localMediaItem, this.localMediaItemMultiSelector, this.resources);
        mediaItemViewHolder.viewModel = localMediaItemViewModel;
        // A click anywhere on the row toggles this item's selection through the view model.
        mediaItemViewHolder.base.setOnClickListener(new LocalMediaItemViewModel$1(localMediaItemViewModel));
        // Rows with no display name show the null_name string instead.
        mediaItemViewHolder.name.setText(localMediaItem.displayName == null
                ? mediaItemViewHolder.base.getResources().getString(R.string.null_name)
                : localMediaItem.displayName);
        // dateModifiedMS is already in milliseconds, which DateFormat treats as a date, and it is
        // shown in the default locale's date-and-time style.
        mediaItemViewHolder.modifiedDate.setText(DateFormat.getDateTimeInstance()
                .format(localMediaItem.dateModifiedMS));

        final ImageView thumbnail = mediaItemViewHolder.thumbnail;
        final Context context = thumbnail.getContext();
        // The signature makes Glide treat a changed MIME type, modified time or orientation as a
        // new image, so a cached thumbnail is not reused after the file changes.
        final MediaStoreSignature signature = new MediaStoreSignature(localMediaItem.mimeType,
                localMediaItem.dateModifiedMS, localMediaItem.orientation);
        Glide.with(context)
                .fromMediaStore()
                .signature(signature)
                .dontAnimate()
                .centerCrop()
                .load(localMediaItem.fileUri)
                .into(thumbnail);

        // Tint and icon show the selection as it is at bind time; later changes arrive through the
        // listener added below.
        ViewCompat.setBackgroundTintList(mediaItemViewHolder.base, localMediaItemViewModel.getBackgroundTint());
        // Unselected rows hide the icon with INVISIBLE, which keeps its layout space so the row
        // does not shift when it becomes selected.
        mediaItemViewHolder.selectionIcon.setVisibility(
                localMediaItemViewModel.isSelected() ? View.VISIBLE : View.INVISIBLE);
        mediaItemViewHolder.selectionIcon.setSelected(localMediaItemViewModel.isSelected());
        // The holder keeps the listener it gives the view model, and the view model calls it when
        // this item is selected or deselected.
        mediaItemViewHolder.listener = new MediaItemSelectionListener(mediaItemViewHolder, localMediaItemViewModel);
        localMediaItemViewModel.selectedListeners.add(mediaItemViewHolder.listener);
    }

    private void bindSectionViewHolder(final Section section, final SectionViewHolder sectionViewHolder) {
        // A section is wrapped as a SingleTextSection of its id and name, and its view model gets
        // both selectors and the section's children.
        final SingleTextSectionViewModel sectionViewModel
                = new SingleTextSectionViewModel(new SingleTextSection(section.id, section.displayName),
                this.sectionMultiSelector, this.localMediaItemMultiSelector, this.resources, this.businessMetricReporter, section.getChildrenAsList());

        sectionViewHolder.viewModel = sectionViewModel;
        sectionViewHolder.base.setOnClickListener(new SingleTextSectionViewModel$1(sectionViewModel));
        sectionViewHolder.text.setText(sectionViewModel.singleTextSection.text);
        ViewCompat.setBackgroundTintList(sectionViewHolder.base, sectionViewModel.getBackgroundTint());
        // Unlike media rows, the section icon is always shown; only its selected state changes.
        sectionViewHolder.selectionIcon.setVisibility(View.VISIBLE);
        sectionViewHolder.selectionIcon.setSelected(sectionViewModel.isSelected());
        sectionViewHolder.listener = new SectionViewHolder$1(sectionViewHolder, sectionViewModel);
        sectionViewModel.selectedListeners.add(sectionViewHolder.listener);
    }

    /**
     * Source retention keeps this annotation to compile-time and lint checks; it is not kept in
     * the compiled class.
     */
    @IntDef({ItemViewType.MEDIA_ITEM, ItemViewType.SECTION})
    @Retention(RetentionPolicy.SOURCE)
    @interface ItemViewType {
        // The two values are distinct, as the switch in getViewHolder needs.
        int MEDIA_ITEM = 4235;
        int SECTION = 63;
    }
}
