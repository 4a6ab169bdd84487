/*
 * Presents several fulfillment centers as one list laid end to end. A position maps to the first
 * child whose running total of sizes exceeds it, plus an offset inside that child. Child sizes are
 * re-read on every call, so nothing is cached and children may change size between calls. The
 * constructor subscribes one SectionListener per child, which rewrites that child's change events
 * into concatenated positions before passing them to this center's listeners. fetch fans out to
 * every child, and close only unsubscribes the per-child listeners.
 */
package com.amazon.drive.fulfillmentCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * A fulfillment center that combines multiple delegated data sources into one.
 */
public final class ConcatFulfillmentCenter implements FulfillmentCenter {
    /**
     * Children in display order; the constructor keeps the array it receives as is.
     */
    private final FulfillmentCenter[] fulfillmentCenters;
    /**
     * Parallel to fulfillmentCenters: entry i listens to child i and is kept so close() can
     * deregister that same instance.
     */
    private final SectionListener[] fulfillmentCentersDidChangeListeners;
    /**
     * Outside listeners in an ArrayList: a listener added twice is notified twice, and remove
     * drops one occurrence.
     */
    private final Collection<Listener> didChangeListeners = new ArrayList<>();

    public ConcatFulfillmentCenter(FulfillmentCenter... fulfillmentCenters) {
        this.fulfillmentCenters = fulfillmentCenters;
        fulfillmentCentersDidChangeListeners = new SectionListener[fulfillmentCenters.length];
        for (int i = 0; i < fulfillmentCenters.length; i++) {
            fulfillmentCentersDidChangeListeners[i] = new SectionListener(i);
            fulfillmentCenters[i].registerDidChangeListener(fulfillmentCentersDidChangeListeners[i]);
        }
    }

    @Override
    public final Object get(int position) {
        // Example: with child sizes 3, 5 and 2, position 6 is not below 3 but is below 3 + 5, so
        // it lands in section 1. The earlier sections hold 3 items, so child 1 is asked for
        // position 3.
        int sectionIndex = getSectionIndexOf(position);
        int positionInSection = position - sizeOfPreviousSections(sectionIndex);
        return fulfillmentCenters[sectionIndex].get(positionInSection);
    }

    @Override
    public final long getId(int position) {
        int sectionIndex = getSectionIndexOf(position);
        int positionInSection = position - sizeOfPreviousSections(sectionIndex);
        return fulfillmentCenters[sectionIndex].getId(positionInSection);
    }

    @Override
    public final int size() {
        // Sum of the children's current sizes; children of size 0 add nothing.
        int size = 0;
        for (FulfillmentCenter fulfillmentCenter : fulfillmentCenters) {
            size += fulfillmentCenter.size();
        }
        return size;
    }

    @Override
    public final void fetch() {
        for (FulfillmentCenter fulfillmentCenter : fulfillmentCenters) {
            fulfillmentCenter.fetch();
        }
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
        for (int i = 0; i < fulfillmentCenters.length; i++) {
            fulfillmentCenters[i].deregisterDidChangeListener(fulfillmentCentersDidChangeListeners[i]);
        }
    }

    /**
     * Walks the children with a running total and returns the first child whose range [count,
     * count + size) contains position. A child of size 0 has an empty range and is never chosen. A
     * position at or past the total size falls through to the throw.
     */
    private int getSectionIndexOf(int position) {
        int count = 0;
        for (int index = 0; index < fulfillmentCenters.length; index++) {
            int size = fulfillmentCenters[index].size();
            if (position < count + size) {
                return index;
            }
            count += size;
        }
        throw new IllegalStateException("Was unable to find position(" + position
                + ") in any of the fulfillment centers (" + Arrays.asList(fulfillmentCenters) + ")");
    }

    /**
     * Returns 0 for section 0. Each get or getId walks the children twice, once here and once in
     * getSectionIndexOf.
     */
    private int sizeOfPreviousSections(int sectionIndex) {
        int count = 0;
        for (int index = 0; index < sectionIndex; index++) {
            int size = fulfillmentCenters[index].size();
            count += size;
        }
        return count;
    }

    /**
     * Bound to one child by its fixed index; the offset comes from the earlier children's sizes at
     * the moment each event arrives.
     */
    private final class SectionListener implements Listener {
        private final int sectionIndex;

        SectionListener(int sectionIndex) {
            this.sectionIndex = sectionIndex;
        }

        @Override
        public final void onChanged(ChangeEvent event) {
            // With no outside listeners the event is dropped before any offset is computed.
            if (didChangeListeners.isEmpty()) {
                return;
            }

            ChangeEvent modifiedEvent;
            switch (event.type) {
                case ChangeEvent.TYPE_MOVE:
                    ChangeEvent.Move move = (ChangeEvent.Move) event;
                    // Both ends of a move lie in the same child, so both get the same offset.
                    // Example: with child 0 of size 3, a move in child 1 from 0 to 2 becomes a
                    // move from 3 to 5.
                    modifiedEvent = new ChangeEvent.Move(getPositionInConcat(sectionIndex, move.fromPosition),
                                                         getPositionInConcat(sectionIndex, move.toPosition));
                    break;
                case ChangeEvent.TYPE_INSERT:
                    ChangeEvent.Insert insert = (ChangeEvent.Insert) event;
                    // Only the start shifts and the count is kept. Example: Insert(1, 2) from
                    // child 1, after a child 0 of size 3, becomes Insert(4, 2).
                    modifiedEvent = new ChangeEvent.Insert(getPositionInConcat(sectionIndex, insert.position), insert.count);
                    break;
                case ChangeEvent.TYPE_REMOVE:
                    ChangeEvent.Remove remove = (ChangeEvent.Remove) event;
                    modifiedEvent = new ChangeEvent.Remove(getPositionInConcat(sectionIndex, remove.position), remove.count);
                    break;
                case ChangeEvent.TYPE_UPDATE:
                    ChangeEvent.Update update = (ChangeEvent.Update) event;
                    modifiedEvent = new ChangeEvent.Update(getPositionInConcat(sectionIndex, update.position), update.count,
                                                           update.payload);
                    break;
                case ChangeEvent.TYPE_VOID:
                    // No alterations needed here
                    modifiedEvent = event;
                    break;
                default:
                    // An unrecognised type stops here, so no outside listener receives it.
                    throw new IllegalArgumentException("Unknown type(" + event.type + ") for event("
                                                               + event.getClass().getSimpleName() + ")");
            }

            for (Listener listener : didChangeListeners) {
                listener.onChanged(modifiedEvent);
            }
        }

        private int getPositionInConcat(int sectionIndex, int sectionPosition) {
            return sizeOfPreviousSections(sectionIndex) + sectionPosition;
        }
    }
}
