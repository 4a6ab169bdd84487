package amazon.fluid.widget;

/**
 * Contains common functionality for observable AbsListView implementations.
 *
 */
public interface ObservableAbsListView {

    /**
     * Returned by getDistanceFromTop when the distance cannot be calculated yet. Check for it
     * before using the value as an offset.
     */
    int UNKNOWN_DISTANCE = -1;

    /**
     * Adds a scroll change listener to the list view.
     *
     * @param listener The listener to add.
     */
    void addScrollChangeListener(ScrollChangeListener listener);

    /**
     * Removes a scroll change listener from the list view.
     *
     * @param listener The listener to remove.
     */
    void removeScrollChangeListener(ScrollChangeListener listener);

    /**
     * Calculates the view's scroll y from the top of the first view.
     * @return The distance from the top or -1 if we cannot calculate the value at this time.
     */
    int getDistanceFromTop();

}
