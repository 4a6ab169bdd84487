/*
 * Puts a header row, the Section object itself, in front of the section's child fulfillment
 * center: position 0 is the header and position p > 0 is child p - 1. Because showEmptySection is
 * false, the header exists only while there are children, so an empty child list gives size 0. A
 * private listener rewrites child events to shift positions by one and to add or remove the header
 * with the first or last children. fetch delegates to the children, and close only unsubscribes.
 */
package com.amazon.drive.fulfillmentCenter;

import com.amazon.drive.sections.Section;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Adds a section header to a {@link FulfillmentCenter}
 */
public final class SectionedFulfillmentCenter<SourceItem> implements FulfillmentCenter<Object> {
    private final Section<SourceItem> section;
    /**
     * The only constructor sets this to false, so every check of it behaves as if an empty section
     * is hidden.
     */
    private final boolean showEmptySection;
    private Collection<Listener> didChangeListeners = new ArrayList<>();
    private final Listener fulfillmentCenterDidChangeListener = new Listener() {
        @Override
        public void onChanged(ChangeEvent event) {
            if (didChangeListeners.isEmpty()) {
                return;
            }

            // Positions shift by one for the header; the header itself appears or disappears
            // together with the first inserted or last removed children
            ChangeEvent modifiedEvent;
            switch (event.type) {
                case ChangeEvent.TYPE_MOVE:
                    ChangeEvent.Move move = (ChangeEvent.Move) event;
                    modifiedEvent = new ChangeEvent.Move(move.fromPosition + 1, move.toPosition + 1);
                    break;
                case ChangeEvent.TYPE_INSERT:
                    ChangeEvent.Insert insert = (ChangeEvent.Insert) event;
                    // Runs after the child list has already grown, so a child size equal to the
                    // inserted count means it was empty before. Example: Insert(0, 3) into an
                    // empty list becomes Insert(0, 4), the header plus three rows; Insert(2, 1)
                    // into a list of 5 becomes Insert(3, 1).
                    boolean wasEmpty = !showEmptySection && section.children.size() == insert.count;
                    modifiedEvent = new ChangeEvent.Insert(insert.position + (wasEmpty ? 0 : 1), insert.count + (wasEmpty ? 1 : 0));
                    break;
                case ChangeEvent.TYPE_REMOVE:
                    ChangeEvent.Remove remove = (ChangeEvent.Remove) event;
                    // Runs after the removal, so a size of 0 means the last children just left and
                    // the header goes with them. Example: Remove(0, 3) that empties the list
                    // becomes Remove(0, 4); Remove(1, 1) that leaves rows becomes Remove(2, 1).
                    boolean willBeEmpty = !showEmptySection && section.children.size() == 0;
                    modifiedEvent = new ChangeEvent.Remove(remove.position + (willBeEmpty ? 0 : 1), remove.count + (willBeEmpty ? 1 : 0));
                    break;
                case ChangeEvent.TYPE_UPDATE:
                    ChangeEvent.Update update = (ChangeEvent.Update) event;
                    modifiedEvent = new ChangeEvent.Update(update.position + 1, update.count, update.payload);
                    break;
                case ChangeEvent.TYPE_VOID:
                    // No alterations needed here
                    modifiedEvent = event;
                    break;
                default:
                    // Unknown types throw before any listener is called.
                    throw new IllegalArgumentException("Unknown event type: " + event.getClass().getSimpleName());
            }
            for (Listener listener : didChangeListeners) {
                listener.onChanged(modifiedEvent);
            }
        }
    };

    public SectionedFulfillmentCenter(Section<SourceItem> section) {
        this.section = section;
        this.showEmptySection = false;
        section.children.registerDidChangeListener(fulfillmentCenterDidChangeListener);
    }

    @Override
    public final Object get(int position) {
        // The empty case is checked first so its message differs; otherwise valid positions are 0
        // to size() - 1.
        if (size() == 0) {
            throw new IndexOutOfBoundsException("Try to get(" + position + ") from an empty fulfillment center");
        }
        if (position >= size() || position < 0) {
            throw new IndexOutOfBoundsException("Index (" + position + ") out of bounds of [0 - " + (size() - 1) + "]");
        }
        // Position 0 yields the Section rather than a child item, which is why this center's item
        // type is Object.
        return position == 0 ? section : section.children.get(position - 1);
    }

    @Override
    public final long getId(int position) {
        if (size() == 0) {
            throw new IndexOutOfBoundsException("Try to getId(" + position + ") from an empty fulfillment center");
        }
        if (position >= size() || position < 0) {
            throw new IndexOutOfBoundsException("Index (" + position + ") out of bounds of [0 - " + (size() - 1) + "]");
        }
        // The header's id is derived from the section id, counting down from Long.MAX_VALUE
        return position == 0 ? Long.MAX_VALUE - section.id : section.children.getId(position - 1);
    }

    @Override
    public final int size() {
        int size = section.children.size();
        if (size == 0) {
            // With showEmptySection false, an empty child list hides the header as well, so
            // nothing is shown.
            return showEmptySection ? 1 : 0;
        } else {
            return size + 1;
        }
    }

    @Override
    public final void fetch() {
        section.children.fetch();
    }

    @Override
    public final void registerDidChangeListener(Listener didChangeListener) {
        didChangeListeners.add(didChangeListener);
    }

    @Override
    public final void deregisterDidChangeListener(Listener didChangeListener) {
        didChangeListeners.remove(didChangeListener);
    }

    @Override
    public final void close() {
        // The children stay open and this center's own listeners are kept; only the subscription
        // to the children is removed.
        section.children.deregisterDidChangeListener(fulfillmentCenterDidChangeListener);
    }
}
