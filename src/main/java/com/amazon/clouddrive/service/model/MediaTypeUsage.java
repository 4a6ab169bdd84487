/*
 * Holds usage for one media type as a last-upload time string and an item count, with a total
 * order over both. compareTo orders by the string first, with null first and String.compareTo
 * otherwise, and then by count. equals is compareTo returning 0, and hashCode sums the string hash
 * and the truncated count.
 */
package com.amazon.clouddrive.service.model;

public class MediaTypeUsage implements Comparable<MediaTypeUsage> {
    /**
     * Compared as text, not as a parsed time, so the string's format decides the order.
     */
    private String lastUploadedTime;
    private long count;

    public String getLastUploadedTime() {
        return lastUploadedTime;
    }

    public void setLastUploadedTime(String lastUploadedTime) {
        this.lastUploadedTime = lastUploadedTime;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result + ((getLastUploadedTime() == null) ? 0 : getLastUploadedTime().hashCode());
        // The count is cast to int, keeping its low 32 bits; a null time and count 5 give 1 + 0 +
        // 5 = 6.
        result = result + (int) getCount();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (o != this) {
            if (o instanceof MediaTypeUsage) {
                result = (compareTo((MediaTypeUsage)o) == 0);
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int compareTo(MediaTypeUsage o) {
        // Left unassigned here; each branch below either assigns it or returns early, which the
        // compiler's definite-assignment check enforces.
        int result;

        if (o == null) {
            result = -1;
        } else if (o == this) {
            result = 0;
        } else {
            MediaTypeUsage other = o;
            Object value1 = this.getLastUploadedTime();
            Object value2 = other.getLastUploadedTime();
            // The same string reference or two nulls tie and move on to the count; a null on this
            // side returns -1.
            if (value1 != value2) {
                if (value1 == null) {
                    return -1;
                }
                if (value2 == null) {
                    return 1;
                }
                // Ok, we should be comparable now
                if (value1 instanceof Comparable) {
                    @SuppressWarnings("unchecked")
                    final Comparable<Object> tmp = (Comparable<Object>)(Object)this.getLastUploadedTime();
                    result = tmp.compareTo(other.getLastUploadedTime());
                    if (result != 0) {
                        return result;
                    }
                } else if ( !value1.equals(value2) ) {
                    int localhash = value1.hashCode();
                    int argHash = value2.hashCode();

                    if (localhash < argHash) {
                        return -1;
                    } else if (localhash > argHash) {
                        return 1;
                    }
                }
            }

            // The times tie, so count breaks it: 4 versus 7 returns -1, and equal counts return 0.
            if (getCount() < other.getCount()) {
                result = -1;
            } else if (getCount() > other.getCount()) {
                result = 1;
            } else {
                result = 0;
            }
        }

        return result;
    }

}
