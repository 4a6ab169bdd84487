/*
 * Holds one page of child nodes. The node list lives here and the paging fields live in
 * PaginatedCloudDriveResponse, and equality and hashing combine both parts. getData exposes the
 * list through NodeListingResponse, so callers read it the same way as a node listing page.
 */
package com.amazon.clouddrive.extended.model;

import com.amazon.clouddrive.model.CloudDriveResponse;
import com.amazon.clouddrive.model.NodeListingResponse;
import com.amazon.clouddrive.model.ObjectComparator;
import com.amazon.clouddrive.model.PaginatedCloudDriveResponse;

import java.util.List;

/**
 * One page of a node's children. JSON {"data": [node, ...], "nextToken": token or null on the last page, "count": n}.
 */
public final class ListChildrenExtendedResponse extends PaginatedCloudDriveResponse implements NodeListingResponse<NodeExtended> {

    public List<NodeExtended> mData;

    @Override
    public List<NodeExtended> getData() {
        return mData;
    }

    @Override
    public int hashCode() {
        // Takes 31 times the list hash plus the base hash, so the paging fields also affect the
        // result.
        return 31 * ObjectComparator.hash(mData) + super.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj == this || obj instanceof ListChildrenExtendedResponse && compareTo((ListChildrenExtendedResponse) obj) == 0;
    }

    @Override
    public int compareTo(final CloudDriveResponse v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof ListChildrenExtendedResponse))    return 1;
        final int ret = ObjectComparator.compare(mData, ((ListChildrenExtendedResponse) v).mData);
        // The base comparison runs only when the node lists tie, so paging fields decide order
        // only between equal lists.
        return ret != 0 ? ret : super.compareTo(v);
    }
}
