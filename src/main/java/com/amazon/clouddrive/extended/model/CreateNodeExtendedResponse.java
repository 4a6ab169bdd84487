/*
 * Adds a location to the extended node and folds it into equality. compareTo checks mLocation
 * first and only then hands over to NodeExtended, which compares the share URL and the node
 * fields.
 */
package com.amazon.clouddrive.extended.model;

import com.amazon.clouddrive.model.EditableNode;
import com.amazon.clouddrive.model.ObjectComparator;

/**
 * The node a create call made, with its "location".
 */
public final class CreateNodeExtendedResponse extends NodeExtended {

    public String mLocation;

    @Override
    public final int compareTo(final EditableNode obj) {
        final int retVal;

        if (null == obj) {
            retVal = -1;
        } else if (obj == this) {
            retVal = 0;
        } else if (!(obj instanceof CreateNodeExtendedResponse)) {
            retVal = 1;
        } else {
            // Equal locations fall through to the parent comparison. obj is known to be this type
            // here, so the parent's own type check passes.
            retVal = ObjectComparator.compare(mLocation, ((CreateNodeExtendedResponse) obj).mLocation);

            if (0 == retVal) {
                return super.compareTo(obj);
            }
        }

        return retVal;
    }

    @Override
    public final boolean equals(final Object obj) {
        return obj == this || obj instanceof CreateNodeExtendedResponse
                && compareTo((CreateNodeExtendedResponse) obj) == 0;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result += (null == mLocation ? 0 : mLocation.hashCode());
        // A null location adds 0, so result is 1 and the hash is 31 + super.hashCode().
        return prime * result + super.hashCode();
    }

}
