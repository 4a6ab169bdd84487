/*
 * Holds one page of a change feed as ChangesExtendedResponseDeserializer fills it. equals,
 * hashCode and compareTo all use checkpoint, reset and nodes, in that order.
 */
package com.amazon.clouddrive.extended.model;

import com.amazon.clouddrive.model.CloudDriveResponse;
import com.amazon.clouddrive.model.ObjectComparator;

import java.util.List;

/**
 * One page of changes, JSON {"checkpoint", "reset", "nodes": [node, ...]}; reset asks the caller
 * to drop what it holds before saving the nodes.
 */
public final class ChangesExtendedResponse implements CloudDriveResponse {

    public String checkpoint;

    /**
     * This is a Boolean, not a boolean, so a page whose JSON has no "reset" key leaves it null
     * rather than false.
     */
    public Boolean reset;

    public List<NodeExtended> nodes;

    @Override
    public int hashCode() {
        return ObjectComparator.hash(checkpoint, reset, nodes);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj == this || obj instanceof ChangesExtendedResponse && compareTo((ChangesExtendedResponse) obj) == 0;
    }

    /**
     * Returns the first non-zero field comparison, so two pages with the same checkpoint still
     * differ when their node lists differ. A null argument gives -1 and another response type
     * gives 1.
     */
    @Override
    public int compareTo(final CloudDriveResponse v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof ChangesExtendedResponse))    return 1;
        final ChangesExtendedResponse that = (ChangesExtendedResponse) v;
        int ret;
        if ((ret = ObjectComparator.compare(checkpoint, that.checkpoint)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(reset, that.reset)) != 0)    return ret;
        return ObjectComparator.compare(nodes, that.nodes);
    }
}
