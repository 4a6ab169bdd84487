/*
 * Extends the base node with a share URL and puts that URL first in equality. compareTo checks
 * mShareURL, then hands over to Node for the remaining fields. The location-carrying response
 * types add their own field on top of this.
 */
package com.amazon.clouddrive.extended.model;

import com.amazon.clouddrive.model.EditableNode;
import com.amazon.clouddrive.model.Node;
import com.amazon.clouddrive.model.ObjectComparator;

/**
 * A node with the keys only the extended calls read: "shareURL", the public link of a shared
 * collection.
 */
public class NodeExtended extends Node {

    public String mShareURL;

    @Override
    public int compareTo(final EditableNode obj) {
        if (null == obj) {
            return -1;
        } else if (obj == this) {
            return 0;
        } else if (!(obj instanceof NodeExtended)) {
            return 1;
        }
        final int retVal = ObjectComparator.compare(mShareURL, ((NodeExtended) obj).mShareURL);
        return 0 == retVal ? super.compareTo(obj) : retVal;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj == this || obj instanceof NodeExtended && compareTo((NodeExtended) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the share URL hash h with Node's hash as 31 * h + base, matching the two-part
        // comparison.
        return 31 * ObjectComparator.hash(mShareURL) + super.hashCode();
    }

}
