/*
 * Describes a list section by id, display name, tie-breaking priority and a children container.
 * compareTo orders by id, then orderPriority, then displayName, so sections can serve as sorted
 * map keys. equals and hashCode also include children, so two sections that compare as 0 can still
 * be unequal.
 */
package com.amazon.drive.sections;

import com.amazon.drive.fulfillmentCenter.EmptyFulfillmentCenter;
import com.amazon.drive.fulfillmentCenter.FulfillmentCenter;

import java.util.ArrayList;
import java.util.List;

public final class Section<T> implements Comparable {

    public long id;
    public final String displayName;

    /**
     * Used for breaking ties in the {@link #compareTo(Object)}
     */
    private final int orderPriority;

    public final FulfillmentCenter<T> children;

    public Section(long id, String displayname, int orderPriority) {
        // Without an explicit container, the section gets an empty one.
        this(id, displayname, orderPriority, new EmptyFulfillmentCenter<T>());
    }

    public Section(long id, String displayname, int orderPriority, FulfillmentCenter<T> children) {
        this.id = id;
        this.displayName = displayname;
        this.orderPriority = orderPriority;
        this.children = children;
    }

    @Deprecated
    public final List<T> getChildrenAsList() {
        // Children are copied index by index from 0 to size()-1 into a new list.
        final List<T> childrenAsList = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            childrenAsList.add(children.get(i));
        }
        return childrenAsList;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Section section = (Section) o;

        if (orderPriority != section.orderPriority) return false;
        if (id != section.id) return false;
        if (!displayName.equals(section.displayName)) return false;
        return children.equals(section.children);

    }

    @Override
    public final int hashCode() {
        int result = displayName.hashCode();
        result = 31 * result + orderPriority;
        result = 31 * result + children.hashCode();
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public final int compareTo(Object o) {
        // Passing anything other than a Section throws ClassCastException.
        Section section = (Section) o;
        if (this == section) return 0;
        // Ids decide first, e.g. id 2 sorts before id 5. With equal ids, priority 1 sorts before
        // 3, and with both equal the names are compared.
        int result = Long.valueOf(id).compareTo(section.id);
        if (result == 0) {
            result = Integer.valueOf(orderPriority).compareTo(section.orderPriority);
            if (result == 0) {
                result = this.displayName.compareTo(section.displayName);
            }
        }
        return result;
    }
}
