/*
 * Holds a section header's id and its display text for the sectioned list. Equality and hashing
 * use both fields, and a null dateModified throws in either one.
 */
package com.amazon.drive.recents;

public final class RecentsSectionHeader {

    public long id;
    public final String dateModified;

    public RecentsSectionHeader(long id, String dateModified) {
        this.id = id;
        this.dateModified = dateModified;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecentsSectionHeader that = (RecentsSectionHeader) o;

        if (id != that.id) return false;
        return dateModified.equals(that.dateModified);

    }

    @Override
    public final int hashCode() {
        int result = dateModified.hashCode();
        // This folds the 64-bit id into an int by XORing its high and low 32-bit halves.
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }
}
