package com.amazon.clouddrive.model;

/**
 * Orders two field values the way the model classes do: the same reference or two nulls are
 * equal, null sorts first, Comparable values compare themselves, and other unequal values are
 * ordered by their hash codes, then by their text.
 */
public final class ObjectComparator {

    private ObjectComparator() { }

    @SuppressWarnings("unchecked")
    public static int compare(final Object e1, final Object e2) {
        if (e1 == e2)    return 0;
        if (e1 == null)    return -1;
        if (e2 == null)    return 1;
        if (e1 instanceof java.lang.Comparable) {
            return ((java.lang.Comparable<java.lang.Object>) e1).compareTo(e2);
        }
        if (e1.equals(e2))    return 0;
        final int h1 = e1.hashCode(), h2 = e2.hashCode();
        return h1 < h2 ? -1 : (h1 > h2 ? 1 : String.valueOf(e1).compareTo(String.valueOf(e2)));
    }

    /** Sums the hashes of the values, null adding 0. */
    public static int hash(final Object... values) {
        int hash = 1;
        for (final Object value : values) {
            hash += (value == null ? 0 : value.hashCode());
        }
        return hash;
    }
}
