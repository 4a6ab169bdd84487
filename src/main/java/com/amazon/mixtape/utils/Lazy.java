package com.amazon.mixtape.utils;

/**
 * Lazy-instantiation helper class. Subclass and implement how you instantiate an unavailable
 * or expensive-to-instantiate object. The object will only be instantiated once it is used
 * for the first time.
 * <p/>
 * Example:
 * <p/>
 * <code><pre>
 *     public class MyGiantClass {
 *         private Lazy<File> dataFile = new Lazy<File>() {
 *             \@Override
 *             public File instantiateItem() {
 *                 return new File("data");
 *             }
 *         }
 *     }
 * </pre></code>
 *
 * @param <T> The template type of the object you wish to instantiate on demand.
 */
public abstract class Lazy<T> {
    private T mItem;

    /**
     * Instantiate the item. Called by {@link #get} while no item is held.
     * @return The newly created item.
     */
    public abstract T instantiateItem();

    /**
     * Fetch a reference to the instantiated item. If no item is held yet,
     * {@link #instantiateItem()} will be called first.
     * @return The object. Should not be null.
     */
    public final synchronized T get() {
        // Null marks "not yet created", so an instantiateItem that returns null runs again on the
        // next get(). Synchronization ensures concurrent first calls create only one item.
        if (mItem == null) {
            mItem = instantiateItem();
        }
        return mItem;
    }
}
