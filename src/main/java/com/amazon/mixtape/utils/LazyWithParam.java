package com.amazon.mixtape.utils;

/**
 * Lazy-instantiation helper class whose instantiation takes a parameter.
 *
 * @param <T> The template type of the object you wish to instantiate on demand.
 * @param <U> The type of the parameter used to instantiate the object.
 */
public abstract class LazyWithParam<T, U> {
    private T item;

    /**
     * Instantiate the item. Called by {@link #get} while no item is held.
     * @param param The parameter used to instantiate the item.
     * @return The newly created object.
     */
    public abstract T instantiateItem(U param);

    /**
     * Fetch a reference to the instantiated item. If no item is held yet,
     * {@link #instantiateItem(Object)} will be called first.
     * @param param The parameter passed on to {@link #instantiateItem(Object)}.
     * @return The object.
     */
    public final synchronized T get(U param) {
        // The parameter only matters on the call that creates the item. Later calls ignore their
        // argument unless the item is still null.
        if (item == null) {
            item = instantiateItem(param);
        }
        return item;
    }

}
