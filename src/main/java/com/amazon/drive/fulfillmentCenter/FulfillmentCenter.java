/*
 * Declares the contract shared by the data sources. Items are read by position through get and
 * getId over 0 to size() - 1, and loading starts with an explicit fetch. Changes are announced to
 * registered Listeners as ChangeEvent subclasses whose int type names the subclass, so receivers
 * switch on type and then cast. Release comes through Closeable's close.
 */
package com.amazon.drive.fulfillmentCenter;

import java.io.Closeable;

/**
 * A source of data that responds to changes by dispatching events.
 */
public interface FulfillmentCenter<Item> extends Closeable {
    Item get(int position);

    /**
     * Per-item id; the adapter hands it to RecyclerView as the item id.
     */
    long getId(int position);

    int size();

    /**
     * Starts loading; until it runs, the cursor-backed source reports size 0.
     */
    void fetch();

    void registerDidChangeListener(Listener didChangeListener);

    void deregisterDidChangeListener(Listener didChangeListener);

    interface Listener {
        void onChanged(final ChangeEvent event);

        class ChangeEvent {
            public static final int TYPE_INSERT = 0;
            public static final int TYPE_REMOVE = 1;
            public static final int TYPE_MOVE = 2;
            public static final int TYPE_UPDATE = 3;

            /* A complete invalidation, used when the individual changes cannot be reported;
             * receivers should treat every position as changed.
             */
            public static final int TYPE_VOID = 4;

            /**
             * Set once by each subclass constructor to its own constant; receivers switch on it to
             * choose the cast.
             */
            public int type;

            /**
             * Package-private, so events are created only through the subclasses.
             */
            ChangeEvent(int type) {
                this.type = type;
            }

            public static final class Insert extends ChangeEvent {
                /**
                 * The event fields are package-private and read only by code in this package.
                 */
                final int position;
                final int count;

                public Insert(int position, int count) {
                    super(TYPE_INSERT);
                    this.position = position;
                    this.count = count;
                }
            }

            public static final class Remove extends ChangeEvent {
                final int position;
                final int count;

                public Remove(int position, int count) {
                    super(TYPE_REMOVE);
                    this.position = position;
                    this.count = count;
                }
            }

            public static final class Move extends ChangeEvent {
                final int fromPosition;
                final int toPosition;

                public Move(int fromPosition, int toPosition) {
                    super(TYPE_MOVE);
                    this.fromPosition = fromPosition;
                    this.toPosition = toPosition;
                }
            }

            public static final class Update extends ChangeEvent {
                final int position;
                final int count;
                final Object payload;

                /**
                 * The adapter passes payload unchanged to notifyItemRangeChanged.
                 */
                public Update(int position, int count, Object payload) {
                    super(TYPE_UPDATE);
                    this.position = position;
                    this.count = count;
                    this.payload = payload;
                }
            }
        }
    }
}
