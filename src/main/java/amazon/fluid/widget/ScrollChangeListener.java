package amazon.fluid.widget;

/**
 * Told by how much an observable view has scrolled since the last call.
 */
public interface ScrollChangeListener {
    void onScrollChanged(int deltaX, int deltaY);
}
