/*
 * Keeps a section's selection in step with its child media items and tells bound views when it
 * changes. The constructor registers two listeners. The one on the item selector counts selected
 * children and selects or deselects the section. The one on the section selector notifies every
 * SelectedListener when this section's state changes. The selected state itself lives in the
 * section selector, and close must be called to deregister both listeners.
 */
package com.amazon.drive.picker.external;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import com.amazon.drive.R;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.model.SingleTextSection;
import com.amazon.drive.multiselect.MultiSelector;

import java.io.Closeable;
import java.util.Collection;
import java.util.HashSet;

/**
 * View Model for a Section Item in the picker.
 */
class SingleTextSectionViewModel implements Closeable {
    final SingleTextSection singleTextSection;
    final MultiSelector<SingleTextSection> sectionMultiSelector;
    final MultiSelector<LocalMediaItem> localMediaItemMultiSelector;
    private final Resources resources;
    final BusinessMetricReporter businessMetricReporter;
    final Collection<LocalMediaItem> sectionChildren;
    final Collection<SelectedListener> selectedListeners;
    /**
     * Number of this section's children seen selected by the item selector listener since
     * construction; it starts at zero.
     */
    private int childrenSelected;
    private final MultiSelector.Listener<LocalMediaItem> localMediaItemMultiSelectorListener;
    private final MultiSelector.Listener<SingleTextSection> sectionMultiSelectorListener;
    static final String METRIC_SOURCE = SingleTextSectionViewModel.class.getSimpleName();

    interface SelectedListener {
        void onChange();
    }

    SingleTextSectionViewModel(SingleTextSection singleTextSection,
            MultiSelector<SingleTextSection> sectionMultiSelector,
            MultiSelector<LocalMediaItem> childrenMultiSelector, Resources resources,
            BusinessMetricReporter businessMetricReporter, Collection<LocalMediaItem> children) {
        this.singleTextSection = singleTextSection;
        this.sectionMultiSelector = sectionMultiSelector;
        this.localMediaItemMultiSelector = childrenMultiSelector;
        this.resources = resources;
        this.businessMetricReporter = businessMetricReporter;
        this.sectionChildren = children;
        // A HashSet holds each registered listener at most once.
        this.selectedListeners = new HashSet<>();

        // Manage section selection state from child selection events
        this.localMediaItemMultiSelectorListener = new MultiSelector.Listener<LocalMediaItem>() {
            @Override
            public final void onItemSelected(LocalMediaItem item) {
                // Items from other sections share the same selector, so only this section's
                // children change the count.
                if (sectionChildren.contains(item)) {
                    childrenSelected += 1;
                    // Once every child is selected the section becomes selected. For example, with
                    // three children the third selection brings the count to 3 and selects the
                    // section.
                    if (childrenSelected == sectionChildren.size()) {
                        sectionMultiSelector.select(singleTextSection);
                    }
                }
            }

            @Override
            public final void onItemDeselected(LocalMediaItem item) {
                if (sectionChildren.contains(item)) {
                    childrenSelected -= 1;
                    // Deselecting any child drops the count below the child count, so the section
                    // is deselected, for example going from 3 to 2 of 3.
                    if (childrenSelected < sectionChildren.size()) {
                        sectionMultiSelector.deselect(singleTextSection);
                    }
                }
            }
        };

        // Propagate section selection state changes to bound views
        this.sectionMultiSelectorListener = new MultiSelector.Listener<SingleTextSection>() {
            @Override
            public final void onItemSelected(SingleTextSection singleTextSection) {
                // One section selector serves every section, so only events for this section reach
                // its listeners; selection and deselection both trigger onChange.
                if (singleTextSection.equals(SingleTextSectionViewModel.this.singleTextSection)) {
                    for (SelectedListener selectedListener : selectedListeners) {
                        selectedListener.onChange();
                    }
                }
            }

            @Override
            public final void onItemDeselected(SingleTextSection singleTextSection) {
                if (singleTextSection.equals(SingleTextSectionViewModel.this.singleTextSection)) {
                    for (SelectedListener selectedListener : selectedListeners) {
                        selectedListener.onChange();
                    }
                }
            }
        };

        // Registration here is balanced by close; until close runs, both selectors keep calling
        // into this object.
        childrenMultiSelector.registerListener(localMediaItemMultiSelectorListener);
        sectionMultiSelector.registerListener(sectionMultiSelectorListener);
        this.childrenSelected = 0;
    }

    final boolean isSelected() {
        // The selected state is not stored here; it is read from the section selector on every
        // call.
        return sectionMultiSelector.isSelected(singleTextSection);
    }

    public final ColorStateList getBackgroundTint() {
        // Picks the selected or plain list item colour resource from the current state and loads
        // it as a ColorStateList.
        int selectedColor = isSelected() ? R.color.listItemSelected : R.color.listItemEnabled;
        return resources.getColorStateList(selectedColor);
    }

    @Override
    public void close() {
        localMediaItemMultiSelector.deregisterListener(localMediaItemMultiSelectorListener);
        sectionMultiSelector.deregisterListener(sectionMultiSelectorListener);
    }
}
