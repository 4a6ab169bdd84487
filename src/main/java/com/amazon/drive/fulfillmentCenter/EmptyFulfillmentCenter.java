/*
 * Reports a list with no items: size is 0, get returns null and getId returns 0 for any position,
 * and listeners are ignored, so no event is ever sent.
 */
package com.amazon.drive.fulfillmentCenter;

/**
 * A fulfillment center that contains no data.
 */
public final class EmptyFulfillmentCenter<T> implements FulfillmentCenter<T> {

    @Override
    public final T get(int position) {
        return null;
    }

    @Override
    public final long getId(int position) {
        return 0;
    }

    @Override
    public final int size() {
        return 0;
    }

    @Override
    public final void fetch() { }

    @Override
    public final void registerDidChangeListener(Listener didChangeListener) { }

    @Override
    public final void deregisterDidChangeListener(Listener didChangeListener) { }

    @Override
    public final void close() { }
}
