/*
 * Holds one page of NodeInfo entries returned for a trash listing on top of the paginated response
 * base. compareTo orders by the data list and then by the superclass, and equals is compareTo
 * returning 0. hashCode mixes the list hash with the superclass hash in the same order.
 */
package com.amazon.clouddrive.service.model;

import java.util.List;

public class ListTrashResponse extends PaginatedCloudDriveResponse {
    /**
     * May be null; compareTo puts a null page before any non-null page.
     */
    private List<NodeInfo> data;

    public List<NodeInfo> getData() {
        return data;
    }

    public void setData(List<NodeInfo> data) {
        this.data = data;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null page contributes 0 and an empty page 1, before the total is scaled by 31 and the
        // superclass hash is added.
        result = result + ((getData() == null) ? 0 : getData().hashCode());
        result = prime * result + super.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (o != this) {
            if (o instanceof ListTrashResponse) {
                result = (compareTo((ListTrashResponse) o) == 0);
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int compareTo(CloudDriveResponse o) {
        int result = -1;

        if (o == null) {
            result = -1;
        } else if (o == this) {
            result = 0;
        } else if (!(o instanceof ListTrashResponse)) {
            // Only this class and its subclasses pass, so a ListNodeResponse holding identical
            // data still compares as 1.
            result = 1;
        } else {
            ListTrashResponse other = (ListTrashResponse) o;

            Object value1 = this.getData();
            Object value2 = other.getData();
            // Identical references, including two nulls, go straight to the superclass.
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
                    final Comparable<Object> tmp = (Comparable<Object>)this.getData();
                    result = tmp.compareTo(other.getData());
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

            // The trash pages tied, so the superclass comparison gives the result.
            result = super.compareTo(o);
        }

        return result;
    }

}
